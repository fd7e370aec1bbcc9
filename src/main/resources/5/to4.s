:scene=4
2 /map0.png
3 /map,/4
8 17,8
5 d_l
1 /a.s
