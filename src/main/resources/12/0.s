2 /map0.png
3 /map,/12
1 /a.s
