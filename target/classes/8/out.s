:scene=6
2 /map0.png
3 /map,/6
;room=0
8 3,18
<
;room=2
8 6,18
<
;room=3
8 9,18
<
;room=4
8 12,18
<
;room=5
8 15,18
<
;room=6
8 18,18
<
;room=8
8 21,18
<
;room=10
8 24,18
<
;room=11
8 27,18
<
5 u_l
1 /a.s
