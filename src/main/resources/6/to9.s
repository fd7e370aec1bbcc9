:scene=9
2 /map0.png
3 /map,/9
8 2,8
5 d_r
1 /a.s
