2 /map0.png
3 /map,/0
1 /a.s
