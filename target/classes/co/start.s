:scene=0
2 /map0.png
3 /map,/0
8 8,18
5 d_r
1 /a.s
