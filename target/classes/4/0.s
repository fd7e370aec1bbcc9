2 /map0.png
3 /map,/4
1 /a.s
