:scene=6
2 /map0.png
3 /map,/6
;room=0
8 3,18
<
;room=2
8 5,18
<
;room=3
8 7,18
<
;room=4
8 9,18
<
;room=5
8 11,18
<
;room=6
8 13,18
<
;room=8
8 15,18
<
;room=10
8 17,18
<
;room=11
8 19,18
<
5 u_l
1 /a.s
