placeholder audio pck
