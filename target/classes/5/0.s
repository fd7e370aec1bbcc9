2 /map0.png
3 /map,/5
1 /a.s
