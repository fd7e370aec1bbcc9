2 /map0.png
3 /map,/2
1 /a.s
