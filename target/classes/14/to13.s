:scene=13
2 /map0.png
3 /map,/13
8 17,8
5 d_l
1 /a.s
