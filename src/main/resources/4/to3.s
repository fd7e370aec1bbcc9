:scene=3
2 /map0.png
3 /map,/3
8 17,8
5 d_l
1 /a.s
