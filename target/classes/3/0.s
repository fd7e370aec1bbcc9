2 /map0.png
3 /map,/3
1 /a.s
