:scene=6
2 /map0.png
3 /map,/6
8 2,8
5 d_r
1 /a.s
