:scene=1
2 /map0.png
3 /map,/1
8 17,8
5 d_l
1 /a.s
