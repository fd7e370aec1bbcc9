2 /map0.png
3 /map,/10
1 /a.s
