:scene=7
:room=0
2 /map0.png
3 /map,/7
8 7,14
5 u_r
1 /a.s
