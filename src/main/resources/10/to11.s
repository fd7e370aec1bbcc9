:scene=11
2 /map0.png
3 /map,/11
8 2,8
5 d_r
1 /a.s
