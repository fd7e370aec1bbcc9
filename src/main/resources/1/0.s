2 /map0.png
3 /map,/1
1 /a.s
