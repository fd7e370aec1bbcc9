2 /map0.png
3 /map,/11
1 /a.s
