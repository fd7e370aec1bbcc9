2 /map0.png
3 /map,/9
1 /a.s
