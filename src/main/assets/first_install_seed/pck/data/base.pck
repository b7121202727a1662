placeholder base pck
