2 /map0.png
3 /map,/13
1 /a.s
