:scene=6
2 /map0.png
3 /map,/6
8 29,8
5 d_l
1 /a.s
