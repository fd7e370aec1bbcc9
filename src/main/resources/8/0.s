2 /map0.png
3 /map,/8
1 /a.s
