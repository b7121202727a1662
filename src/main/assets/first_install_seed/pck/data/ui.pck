placeholder ui pck
