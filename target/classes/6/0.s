2 /map0.png
3 /map,/6
1 /a.s
