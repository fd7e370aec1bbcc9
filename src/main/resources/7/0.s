2 /map0.png
3 /map,/7
1 /a.s
