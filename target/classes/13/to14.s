:scene=14
2 /map0.png
3 /map,/14
8 2,8
5 d_r
1 /a.s
