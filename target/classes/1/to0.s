:scene=0
2 /map0.png
3 /map,/0
8 27,8
5 d_l
1 /a.s
