:scene=8
:room=10
2 /map0.png
3 /map,/8
8 7,14
5 u_r
1 /a.s
