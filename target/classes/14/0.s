2 /map0.png
3 /map,/14
1 /a.s
