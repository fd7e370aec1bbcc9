:scene=9
2 /map0.png
3 /map,/9
8 17,8
5 d_l
1 /a.s
