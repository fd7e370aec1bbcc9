import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * This canvas owns the game loop and the shared static game state. Actors, effects and flags are
 * read and changed from this loop's thread.
 */
public final class GameCanvas extends Canvas  implements Runnable
{
    private Image iconImages[];
    private static Image titleImage;
    private Image tileImages[];
    private Image borderImage;
    private static byte pendingKey;
    private RecordStore recordStore;
    private static boolean running;
    private static Player musicPlayer;
    public static boolean hasSave;
    private static boolean noSave;
    private static int level;
    private static byte menuState;
    private static Image background;
    private static Image backImage;
    private static Graphics screenGraphics;
    private static Graphics bufferGraphics;
    private static String taskName;
    private static String statusText;
    private static String dialogText;
    public static String effectNames[];
    private static byte actionType;
    public static byte mode;
    private Image mapImage;
    private boolean leftHeld;
    private boolean downPressed;
    private boolean leftPressed;
    private boolean downHeld;
    private boolean attackPressed;
    private boolean battleMode;
    public static final Font font;
    private static int frameDelay;
    static Random random;
    private Image bridgeImage;
    private Image bannerImage;
    private Image bubbleImage;
    private Image menuImage;
    private Image fogImage;
    private Image roleImage;
    private Image boardImage;
    private byte animPhase;
    static Image bootImage;
    private static Image effectImages[];
    private static Image emptyImage;
    private static Image buttonImage;
    private static Image armImage;
    private static Image moneyImage;
    static Actor player;
    private static int actorCount;
    private static int effectCount;
    private static Actor actors[];
    private static EffectAnimation effects[];
    int mapCols;
    int mapRows;
    private int tileWidth;
    private int tileHeight;
    private boolean blockedFlag;
    private boolean attackMode;
    private int animFrame;
    private int loadIndex;
    private MenuPanel dialogPanel;
    private MenuPanel infoPanel;
    private static MenuPanel helpPanel;
    private MenuPanel battleMenu;
    private MenuPanel cursor2;
    private MenuPanel banner;
    private MenuPanel rankPanel;
    private MenuPanel dialogPanel2;
    private MenuPanel flashSprite;
    private MenuPanel boardSprite;
    /**
     * Cleared after every frame. The loop spins until it becomes non-zero again before starting
     * the next frame.
     */
    private static int frameReady;
    public static GameState charSlots[];
    /**
     * comboCount counts hits landed within the timing window tracked by animTick. Past 7, the
     * finisher plays.
     */
    static int comboCount;
    /**
     * While busy is set, enemies neither move nor strike and no melee strikes are resolved.
     */
    static boolean busy;
    private int animTick;
    /**
     * Story kill flags. Each one is set once, when its target is first killed at the matching
     * stage.
     */
    static byte[] flags;
    public static int dialogIndex;
    /**
     * Restarted at 50 when the splash image loads on frame 170.
     */
    private int bootMusicTimer = 50;
    private Image arrowImage;

	public final void run()
    {
        // The game loop has no exit condition. Each pass advances the script, reads keys, updates
        // the current mode, then paces itself.
        do
        {
            long l = System.currentTimeMillis();
            animFrame++;
            advanceScript();
            handleKey();
            if(mode == 9)
            {
                loadIndex++;
            } else
            if(mode == 46)
            {
                loadIndex++;
                // loadIndex is bumped past 50 straight away, so nextScreen runs only once even
                // though mode 46 keeps counting.
                if(loadIndex == 50)
                {
                    loadIndex++;
                    ARPGMIDlet.nextScreen();
                }
            } else
            if(mode == 1)
            {
                if(animFrame != 4 && animFrame != 5)
                {
                    // Boot timeline: at frame 170 the splash image loads and the music timer
                    // restarts at 50. After frame 250 the game switches to mode 50 with an 80 ms
                    // frame time.
                    if(animFrame == 170)
                    {
                        emptyImage = loadImage("/sp.png");
                        bootMusicTimer = 50;
                    } else
                    if(animFrame > 250)
                    {
                        frameDelay = 80;
                        mode = 50;
                    }
                }
            } else
            if(mode == 6 || mode == 47)
            {
                // Each pair of held and pressed flags maps to one of the four diagonal facings, 5
                // to 8.
                if(leftHeld && leftPressed)
                    moveHero(5);
                else
                if(leftHeld && downHeld)
                    moveHero(6);
                else
                if(downPressed && leftPressed)
                    moveHero(7);
                else
                if(downPressed && downHeld)
                    moveHero(8);
                else
                if(attackPressed)
                {
                    // The attack row is chosen from the facing so the swing faces the way the hero
                    // is looking.
                    player.setAnimState((byte)4);
                    if(player.state == 5)
                    {
                        player.animRow = 9;
                        player.frameStep = 0;
                        player.frameTick = 0;
                    } else
                    if(player.state == 6)
                    {
                        player.frameStep = 0;
                        player.frameTick = 0;
                        player.animRow = 19;
                    } else
                    if(player.state == 7)
                    {
                        player.frameStep = 0;
                        player.frameTick = 0;
                        player.animRow = 4;
                    } else
                    if(player.state == 8)
                    {
                        player.frameStep = 0;
                        player.frameTick = 0;
                        player.animRow = 14;
                    }
                    player.animationDone = false;
                } else
                if(battleMode && player.animState != 2 && player.animState != 3)
                {
                    player.setAnimState((byte)2);
                    if(player.state == 5)
                    {
                        player.animRow = 7;
                        player.frameStep = 0;
                        player.frameTick = 0;
                    } else
                    if(player.state == 6)
                    {
                        player.frameStep = 0;
                        player.frameTick = 0;
                        player.animRow = 17;
                    } else
                    if(player.state == 7)
                    {
                        player.frameStep = 0;
                        player.frameTick = 0;
                        player.animRow = 2;
                    } else
                    if(player.state == 8)
                    {
                        player.frameStep = 0;
                        player.frameTick = 0;
                        player.animRow = 12;
                    }
                    player.animationDone = false;
                } else
                if(comboCount > 7 && player.animationDone)
                {
                    if(player.state == 5)
                    {
                        player.animRow = 8;
                        player.frameStep = 0;
                        player.frameTick = 0;
                    } else
                    if(player.state == 6)
                    {
                        player.frameStep = 0;
                        player.frameTick = 0;
                        player.animRow = 18;
                    } else
                    if(player.state == 7)
                    {
                        player.frameStep = 0;
                        player.frameTick = 0;
                        player.animRow = 3;
                    } else
                    if(player.state == 8)
                    {
                        player.frameStep = 0;
                        player.frameTick = 0;
                        player.animRow = 13;
                    }
                    player.animationDone = false;
                    busy = true;
                    player.animationTick = 0;
                    comboCount = 0;
                } else
                if(player.animationDone)
                {
                    // Idle rows sit at the base of each facing's block of five rows: facing 7
                    // starts at 0, 5 at 5, 8 at 10 and 6 at 15. Attack is base + 4, the battleMode
                    // pose is base + 2 and the finisher is base + 3. For example, facing 6 attacks
                    // on row 19.
                    switch(player.state)
                    {
                    case  5:
                        player.animRow = 5;
                        break;
                    case  6:
                        player.animRow = 15;
                        break;
                    case  7:
                        player.animRow = 0;
                        break;
                    case  8:
                        player.animRow = 10;
                        break;
                    }
                    player.frameStep = 0;
                    player.frameTick = 0;
                    player.setAnimState((byte)0);
                    player.animationDone = false;
                }
                for(int i = 0; i < actorCount; i++)
                    if(!actors[i].finished && isInRange(actors[i]))
                    {
                        // enemies hit by flying effect parts
                        if(actors[i].kind >= 20)
                        {
                            for(int i2 = 0; i2 < effectCount; i2++)
                                if(effects[i2] != null)
                                {
                                    EffectAnimation effectanimation = effects[i2];
                                    Actor actor = actors[i];
                                    if(effectanimation.paused);
                                    else
                                    {
                                        for(int i4 = 0; i4 < effectanimation.parts.length; i4++)
                                        {
                                            int j6 = effectanimation.parts[i4].posX;
                                            int k8 = effectanimation.parts[i4].posY;
                                            // Skips the actor when the effect's counter equals the
                                            // actor's slot. It also skips when none of five probe
                                            // points of the part's frame fall inside the actor:
                                            // top middle, left middle, right middle, bottom middle
                                            // and centre.
                                            if(effectanimation.counter == actor.slot || !actor.containsPoint(j6 + effectanimation.frameWidth / 2, k8) && !actor.containsPoint(j6, k8 + effectanimation.frameHeight / 2) && !actor.containsPoint(j6 + effectanimation.frameWidth, k8 + effectanimation.frameHeight / 2) && !actor.containsPoint(j6 + effectanimation.frameWidth / 2, k8 + effectanimation.frameHeight) && !actor.containsPoint(j6 + effectanimation.frameWidth / 2, k8 + effectanimation.frameHeight / 2))
                                                continue;
                                            effectanimation.parts[i4].finished = true;
                                            if(actor.kind >= 20)
                                            {
                                                int i9;
                                                // The effect's layer minus the target's
                                                // knockDistance is the damage; at zero or below,
                                                // (random.nextInt() >>> 1) % 10 + 10 is used
                                                // instead. The unsigned shift keeps the remainder in
                                                // 0..9, so the fallback is always 10 to 19. For
                                                // example, layer 30 against knockDistance 12 deals
                                                // 18, while layer 12 against 30 deals 10 to 19.
                                                if((i9 = effectanimation.layer - actor.knockDistance) <= 0)
                                                    i9 = (random.nextInt() >>> 1) % 10 + 10;
                                                actor.attackPower -= i9;
                                                // Knockback only applies while the actor lies
                                                // strictly inside the map with a one-tile margin:
                                                // mapCols << 4 is mapCols * 16, less 16. With 20
                                                // columns, the right edge must stay below 304.
                                                if(actor.posX > 0 && actor.posX + actor.frameWidth < (ARPGMIDlet.canvas.mapCols << 4) - 16 && actor.posY > 0 && actor.posY + actor.frameHeight < (ARPGMIDlet.canvas.mapRows << 4) - 16)
                                                {
                                                    actor.posX += effectanimation.parts[i4].stepX;
                                                    actor.posY += effectanimation.parts[i4].stepY;
                                                    // If the pushed position is not walkable, the push
                                                    // is undone. The damage still stands.
                                                    if(!ARPGMIDlet.canvas.canMoveSprite(actor))
                                                    {
                                                        actor.posX -= effectanimation.parts[i4].stepX;
                                                        actor.posY -= effectanimation.parts[i4].stepY;
                                                    }
                                                }
                                                if(actor.attackPower < 0)
                                                {
                                                    actor.attackPower = 0;
                                                    actor.setAnimState((byte)6);
                                                    ARPGMIDlet.canvas.onActorDeath(actor);
                                                    // Each story kill fires once, because its flag is
                                                    // set before the message. A later kill of the same
                                                    // kind under the same flags is ignored. Each rule
                                                    // also needs the right charSlots[2].stage.
                                                    if(actor.kind == 22 && flags[0] == 0 && charSlots[2].stage == 4)
                                                    {
                                                        flags[0] = 1;
                                                        setMessage(7);
                                                        break;
                                                    }
                                                    if(actor.kind == 25 && flags[0] == 1 && flags[1] == 0 && charSlots[2].stage == 11)
                                                    {
                                                        flags[1] = 1;
                                                        setMessage(9);
                                                        break;
                                                    }
                                                    if(actor.kind == 26 && flags[3] == 1 && flags[4] == 0 && charSlots[2].stage == 12)
                                                    {
                                                        flags[4] = 1;
                                                        setMessage(11);
                                                        playSound(5);
                                                    }
                                                    break;
                                                }
                                                actor.frameCounter = 0;
                                                // The reaction pose depends on the effect type.
                                                // Types 6 to 8 and 10 give animState 4; 0 to 2 and
                                                // 11 give 1; 3 to 5, 9 and 12 give 3.
                                                if(effectanimation.type > 5 && effectanimation.type < 9 || effectanimation.type == 10)
                                                    actor.setAnimState((byte)4);
                                                else
                                                if(effectanimation.type >= 0 && effectanimation.type < 3 || effectanimation.type == 11)
                                                    actor.setAnimState((byte)1);
                                                else
                                                if(effectanimation.type > 2 && effectanimation.type < 6 || effectanimation.type == 9)
                                                    actor.setAnimState((byte)3);
                                                else
                                                if(effectanimation.type == 12)
                                                {
                                                    actor.setAnimState((byte)3);
                                                }
                                            }
                                            // Stops after the first part that hits, so one effect
                                            // damages a given actor at most once per frame.
                                            break;
                                        }

                                    }
                                }

                        }
                        // enemies turn toward, chase or attack the player
                        if(actors[i].kind >= 20 && animFrame % 2 == 0)
                        {
                            Actor actor1;
                            actor1 = actors[i];
                            if(!actor1.finished && actor1.visible && !busy)
                            {
                                int i3 = Math.abs(actor1.posX - player.posX) / tileWidth;
                                int i5 = Math.abs(actor1.posY - player.posY) / tileHeight;
                                // This turns toward the player on a 2:1 diagonal grid. Facing 5 is
                                // up-left, 6 up-right, 7 down-left and 8 down-right. For the first
                                // 10 of every 20 frames, horizontal closeness within 2 tiles is
                                // checked first; for the other 10, vertical closeness is. Actors
                                // in animState 2 or 5 keep their facing.
                                for(int l7 = 0; l7 < 2; l7++)
                                {
                                    if(actor1.animState == 2 || actor1.animState == 5)
                                        continue;
                                    if(animFrame % 20 < 10)
                                    {
                                        if(i3 <= 2 && i3 >= 0)
                                        {
                                            if(actor1.posX > player.posX)
                                            {
                                                actor1.setState(7);
                                                continue;
                                            }
                                            if(actor1.posX < player.posX)
                                                actor1.setState(6);
                                        } else
                                        if(i3 == 0 && i5 <= 2 && i5 >= 0)
                                        {
                                            if(actor1.posY > player.posY)
                                            {
                                                actor1.setState(5);
                                                continue;
                                            }
                                            if(actor1.posY < player.posY)
                                                actor1.setState(8);
                                        }
                                        continue;
                                    }
                                    if(i5 <= 2 && i5 >= 0)
                                    {
                                        if(actor1.posY > player.posY)
                                        {
                                            actor1.setState(5);
                                            continue;
                                        }
                                        if(actor1.posY < player.posY)
                                            actor1.setState(8);
                                        continue;
                                    }
                                    if(i5 == 0 && i3 <= 2 && i3 >= 0)
                                        if(actor1.posX > player.posX)
                                            actor1.setState(7);
                                        else
                                        if(actor1.posX < player.posX)
                                            actor1.setState(6);
                                }

                                // When the step ahead is blocked, blockedFlag picks between
                                // turning to the opposite facing and striking the player. A strike
                                // needs attackMode set, the actor's frameCounter at zero or below,
                                // and busy clear.
                                if(!canMoveSprite(actor1))
                                {
                                    int j1 = 5;
                                    if(this.blockedFlag)
                                    {
                                        switch(actor1.state)
                                        {
                                        case 5:
                                            j1 = 8;
                                            break;

                                        case 6:
                                            j1 = 7;
                                            break;

                                        case 7:
                                            j1 = 6;
                                            break;

                                        case 8:
                                            j1 = 5;
                                            break;
                                        }
                                        Actor sprite = actor1;
                                        switch(j1)
                                        {
                                        case 5:
                                            sprite.setState(5);
                                            break;

                                        case 6:
                                            sprite.setState(6);
                                            break;

                                        case 7:
                                            sprite.setState(7);
                                            break;

                                        case 8:
                                            sprite.setState(8);
                                            break;
                                        }
                                    } else
                                    if(attackMode && actor1.frameCounter <= 0 && !busy)
                                    {
                                        actor1.setAnimState((byte)2);
                                        if(!hasSave)
                                        {
                                            Actor friend = actor1;
                                            // The player's attackPower is tested before this
                                            // strike subtracts from it. A hit that drives it below
                                            // zero therefore only leads to changeStage(0) on the
                                            // next enemy strike.
                                            if(player.attackPower < 0)
                                            {
                                                player.attackPower = 0;
                                                changeStage(0);
                                            } else
                                            {
                                                // The player is staggered for 7 frames and loses any
                                                // combo. animRow 20 to 23 holds the hit pose for
                                                // facings 7, 5, 8 and 6 in that order.
                                                player.frameCounter = 7;
                                                comboCount = 0;
                                                animPhase = 0;
                                                switch(player.state)
                                                {
                                                case 5:
                                                    player.animRow = 21;
                                                    break;

                                                case 6:
                                                    player.animRow = 23;
                                                    break;

                                                case 7:
                                                    player.animRow = 20;
                                                    break;

                                                case 8:
                                                    player.animRow = 22;
                                                    break;
                                                }
                                                player.frameStep = 0;
                                                player.frameTick = 0;
                                                player.animationDone = false;
                                                int k9;
                                                if((k9 = friend.attackRange - player.knockDistance) <= 0)
                                                    k9 = randomInt(10) + 10;
                                                player.attackPower -= k9;
                                            }
                                        }
                                    }
                                } else
                                {
                                    Actor friend = actor1;
                                    if(friend != null && friend.animState != 6 && friend.animState != 4 && friend.animState != 1 && friend.animState != 3)
                                    {
                                        friend.frameIndex++;
                                        if(friend.active && friend.animState != 2 && friend.animState != 5)
                                            switch(friend.state)
                                            {
                                            // A step is 2 * stepSize horizontally and stepSize
                                            // vertically, keeping movement on the same 2:1
                                            // diagonals as the facings. Stunned, hit, dying or
                                            // attacking actors do not advance.
                                            case 5:
                                                friend.posY -= friend.stepSize;
                                                friend.posX -= 2 * friend.stepSize;
                                                break;

                                            case 6:
                                                friend.posX += 2 * friend.stepSize;
                                                friend.posY -= friend.stepSize;
                                                break;

                                            case 7:
                                                friend.posX -= 2 * friend.stepSize;
                                                friend.posY += friend.stepSize;
                                                break;

                                            case 8:
                                                friend.posY += friend.stepSize;
                                                friend.posX += 2 * friend.stepSize;
                                                break;
                                            }
                                    }
                                }
                            }
                        }
                        // melee strike of the attacking actor against the others in front of it
                        Actor attacker = actors[i];
                        // Only kind 0 in animState 2 actually strikes. Kinds 0 and 20 and up are
                        // the only valid targets.
                        if((attacker.kind <= 0 || attacker.kind >= 20) && !attacker.finished && !busy)
                        {
                            int hit = 0;
                            if(attacker.kind == 0 && attacker.animState == 2)
                            {
                                for(int j2 = 0; j2 < actorCount; j2++)
                                {
                                    if(actors[j2] != attacker && actors[j2].animState != 6 && isInRange(actors[j2]))
                                    {
                                        switch(attacker.state)
                                        {
                                        case 5:
                                        case 8:
                                            // An upward strike probes points 25 px to the left of
                                            // and 3 px above the attacker. It also needs the
                                            // target's hit box right edge within 10 px of the
                                            // attacker's hit box left edge.
                                            if(attacker.state == 5)
                                            {
                                                if(Math.abs(actors[j2].posX + actors[j2].hitOffsetX + actors[j2].hitWidth - (attacker.posX + attacker.hitOffsetX)) < 10
                                                        && (actors[j2].containsPoint(attacker.posX - 25, attacker.posY - 3)
                                                        || actors[j2].containsPoint(attacker.posX - 25 + attacker.frameWidth, attacker.posY - 3)
                                                        || actors[j2].containsPoint(attacker.posX - 25 + attacker.frameWidth / 2, attacker.posY - 3)
                                                        || actors[j2].containsPoint(attacker.posX - 25 + attacker.frameWidth / 2, attacker.posY + attacker.frameHeight / 3 - 3))
                                                        && (actors[j2].kind == 0 || actors[j2].kind >= 20))
                                                {
                                                    int damage;
                                                    // This uses the same damage rule as effect hits:
                                                    // attackRange minus the target's knockDistance, or
                                                    // 10 to 19 when that is not positive. For example,
                                                    // attackRange 25 against knockDistance 20 deals 5.
                                                    if((damage = attacker.attackRange - actors[j2].knockDistance) <= 0)
                                                        damage = (random.nextInt() >>> 1) % 10 + 10;
                                                    actors[j2].attackPower -= damage;
                                                    hit = 1;
                                                }
                                                break;
                                            }
                                            // A downward strike probes 3 px below the attacker's
                                            // frame. The hit boxes must also line up horizontally,
                                            // within 8 px on the right edge or 5 px on the left.
                                            if(Math.abs(attacker.posX + attacker.hitOffsetX + attacker.hitWidth - actors[j2].posX - actors[j2].hitOffsetX) >= 8
                                                    && Math.abs(attacker.posX + attacker.hitOffsetX - actors[j2].posX - actors[j2].hitOffsetX) >= 5
                                                    || !actors[j2].containsPoint(attacker.posX, attacker.posY + attacker.frameHeight + 3)
                                                    && !actors[j2].containsPoint(attacker.posX + attacker.frameWidth, attacker.posY + 3 + attacker.frameHeight)
                                                    && !actors[j2].containsPoint(attacker.posX + attacker.frameWidth / 2, attacker.posY + attacker.frameHeight + 3)
                                                    && !actors[j2].containsPoint(attacker.posX + attacker.frameWidth / 2, attacker.posY + (attacker.frameHeight << 1) / 3 + 3)
                                                    || actors[j2].kind != 0 && actors[j2].kind < 20)
                                            {
                                                break;
                                            }
                                            int damage;
                                            if((damage = attacker.attackRange - actors[j2].knockDistance) <= 0)
                                                damage = (random.nextInt() >>> 1) % 10 + 10;
                                            actors[j2].attackPower -= damage;
                                            hit = 1;
                                            break;

                                        case 6:
                                        case 7:
                                            if(attacker.state == 7)
                                            {
                                                // A leftward strike probes 10 px left of the
                                                // attacker. The vertical tolerance is 14 px when the
                                                // attacker's hit box is above the target's and 7 px
                                                // when it is below.
                                                if((attacker.hitOffsetY + attacker.posY < actors[j2].posY + actors[j2].hitOffsetY
                                                        && Math.abs(attacker.hitOffsetY + attacker.posY - actors[j2].posY - actors[j2].hitOffsetY) < 14
                                                        || attacker.hitOffsetY + attacker.posY > actors[j2].posY + actors[j2].hitOffsetY
                                                        && Math.abs(attacker.hitOffsetY + attacker.posY - actors[j2].posY - actors[j2].hitOffsetY) < 7)
                                                        && (actors[j2].containsPoint(attacker.posX - 10, attacker.posY)
                                                        || actors[j2].containsPoint(attacker.posX - 10, attacker.posY + attacker.frameHeight / 2)
                                                        || actors[j2].containsPoint(attacker.posX - 10, attacker.posY + attacker.frameHeight))
                                                        && (actors[j2].kind == 0 || actors[j2].kind >= 20))
                                                {
                                                    int sideDamage;
                                                    if((sideDamage = attacker.attackRange - actors[j2].knockDistance) <= 0)
                                                        sideDamage = (random.nextInt() >>> 1) % 10 + 10;
                                                    actors[j2].attackPower -= sideDamage;
                                                    hit = 1;
                                                }
                                                break;
                                            }
                                            // A rightward strike probes 10 px past the attacker's
                                            // right edge, with a 14 px vertical tolerance either
                                            // way.
                                            if((attacker.hitOffsetY + attacker.posY <= actors[j2].posY + actors[j2].hitOffsetY
                                                    && Math.abs(attacker.hitOffsetY + attacker.posY - actors[j2].posY - actors[j2].hitOffsetY) < 14
                                                    || attacker.hitOffsetY + attacker.posY > actors[j2].posY + actors[j2].hitOffsetY
                                                    && Math.abs(attacker.hitOffsetY + attacker.posY - actors[j2].posY - actors[j2].hitOffsetY) < 14)
                                                    && (actors[j2].containsPoint(attacker.posX + attacker.frameWidth + 10, attacker.posY)
                                                    || actors[j2].containsPoint(attacker.posX + attacker.frameWidth + 10, attacker.posY + attacker.frameHeight / 2)
                                                    || actors[j2].containsPoint(attacker.posX + attacker.frameWidth + 10, attacker.posY + attacker.frameHeight))
                                                    && (actors[j2].kind == 0 || actors[j2].kind >= 20))
                                            {
                                                int sideDamage;
                                                if((sideDamage = attacker.attackRange - actors[j2].knockDistance) <= 0)
                                                    sideDamage = (random.nextInt() >>> 1) % 10 + 10;
                                                actors[j2].attackPower -= sideDamage;
                                                hit = 1;
                                            }
                                            break;

                                        default:
                                            break;
                                        }
                                        // Every branch below ends with a break out of the target
                                        // loop, so an attacker damages at most one target per
                                        // frame.
                                        if(hit != 0)
                                        {
                                            // The shove only applies to a target that survived and
                                            // stays inside the map minus one tile on each side.
                                            // The shove is 2 px along the facing axis and 1 px
                                            // across it, matching the 2:1 walking steps.
                                            if(actors[j2].attackPower > 0 && actors[j2].posX > 0
                                                    && actors[j2].posX + actors[j2].frameWidth < mapCols * tileWidth - tileWidth
                                                    && actors[j2].posY > 0
                                                    && actors[j2].posY + actors[j2].frameHeight < mapRows * tileHeight - tileHeight)
                                            {
                                                int oldTargetX = actors[j2].posX;
                                                int oldTargetY = actors[j2].posY;
                                                int oldAttackerX = attacker.posX;
                                                int oldAttackerY = attacker.posY;
                                                switch(attacker.state)
                                                {
                                                case 1:
                                                case 5:
                                                    actors[j2].posY -= 2;
                                                    actors[j2].posX--;
                                                    break;

                                                case 2:
                                                case 8:
                                                    actors[j2].posY += 2;
                                                    actors[j2].posX++;
                                                    break;

                                                case 3:
                                                case 7:
                                                    actors[j2].posX -= 2;
                                                    actors[j2].posY++;
                                                    break;

                                                case 4:
                                                case 6:
                                                    actors[j2].posX += 2;
                                                    actors[j2].posY--;
                                                    break;

                                                default:
                                                    break;
                                                }
                                                // Target and attacker are each put back on their own
                                                // if their new position fails canMoveSprite.
                                                if(!canMoveSprite(actors[j2]))
                                                {
                                                    actors[j2].posX = oldTargetX;
                                                    actors[j2].posY = oldTargetY;
                                                }
                                                if(!canMoveSprite(attacker))
                                                {
                                                    attacker.posX = oldAttackerX;
                                                    attacker.posY = oldAttackerY;
                                                }
                                            }
                                            if(actors[j2].attackPower < 0)
                                            {
                                                actors[j2].attackPower = 0;
                                                actors[j2].setAnimState((byte)6);
                                                onActorDeath(actors[j2]);
                                                if(actors[j2].kind == 22 && flags[0] == 0 && charSlots[2].stage == 4)
                                                {
                                                    flags[0] = 1;
                                                    setMessage(7);
                                                    break;
                                                }
                                                if(actors[j2].kind == 25 && flags[0] == 1 && flags[1] == 0 && charSlots[2].stage == 11)
                                                {
                                                    flags[1] = 1;
                                                    setMessage(9);
                                                    break;
                                                }
                                                if(actors[j2].kind == 26 && flags[2] == 1 && flags[3] == 0 && charSlots[2].stage == 12)
                                                {
                                                    flags[3] = 1;
                                                    System.out.println("shasi");
                                                    setMessage(11);
                                                    playSound(5);
                                                    break;
                                                }
                                                if(actors[j2].kind == 28)
                                                {
                                                    changeStage(-1);
                                                }
                                                break;
                                            }
                                            // The stagger lasts 7 frames. A non-player target also
                                            // switches to animState 5 when randomInt(10) returns
                                            // 7. The chase logic skips actors in that state.
                                            actors[j2].frameCounter = 7;
                                            if(actors[j2] != player && randomInt(10) == 7)
                                            {
                                                actors[j2].setAnimState((byte)5);
                                            }
                                            comboCount++;
                                            animTick = comboCount * 37;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                // A paused effect is cleared from its slot one frame after it paused, so the draw
                // code can still see it on the frame it stopped.
                for(int j = 0; j < effectCount; j++)
                    if(effects[j] != null)
                        if(effects[j].paused)
                        {
                            effects[j] = null;
                        } else
                        {
                            if(effects[j].tiled)
                            {
                                EffectAnimation effectanimation1 = effects[j];
                                int l5 = 0;
                                for(int j7 = 0; j7 < effectanimation1.parts.length; j7++)
                                    if(!effectanimation1.parts[j7].finished)
                                    {
                                        effectanimation1.parts[j7].posX += effectanimation1.parts[j7].stepX;
                                        effectanimation1.parts[j7].posY += effectanimation1.parts[j7].stepY;
                                        // A part finishes once its age passes lifeSpan. It still
                                        // moves on that last frame.
                                        if(++effectanimation1.parts[j7].age > effectanimation1.parts[j7].lifeSpan)
                                            effectanimation1.parts[j7].finished = true;
                                        l5++;
                                    }

                                // When no live part is left, the effect pauses and drops its
                                // image. System.gc is requested so the image memory can be
                                // reclaimed on a small heap.
                                if(l5 == 0)
                                {
                                    effectanimation1.paused = true;
                                    effectanimation1.image = null;
                                    effectanimation1.paused = true;
                                    System.gc();
                                }
                            }
                            // Effects of type 101 and up stay inert until the player's hit box
                            // origin comes within 30 px horizontally and 40 px vertically of them.
                            // From then on they animate.
                            if(effects[j].type >= 101 && Math.abs(effects[j].x - player.posX - player.hitOffsetX) < 30 && Math.abs(effects[j].y - player.posY - player.hitOffsetY) < 40)
                                effects[j].tiled = true;
                        }

                animTick++;
                // A hit sets animTick to comboCount * 37, and this check resets the combo once
                // animTick passes (comboCount + 1) * 37. That leaves about 38 frames to land the
                // next hit. For example, with comboCount 3, animTick starts at 111 and the combo
                // resets after it passes 148.
                if(animTick > (comboCount + 1) * 37)
                {
                    animTick = 0;
                    comboCount = 0;
                }
                // Every 101 frames, attackPower regains 1 up to maxAttackPower and armor regains 1
                // up to moveSpeed. At the 80 ms frame delay set after boot, that is about every 8
                // s.
                if(animFrame % 101 == 0)
                {
                    if(player.attackPower < player.maxAttackPower)
                        player.attackPower++;
                    if(player.armor < player.moveSpeed)
                        player.armor++;
                }
                if(mode == 47)
                {
                    level++;
                    // In mode 47, a new help message appears every 11 frames, but only after the
                    // previous one was dismissed. menuState cycles through 0 to 10.
                    if(level % 11 == 0 && helpPanel.dismissed)
                    {
                        setHelpMessage(menuState);
                        if(menuState < 10)
                            menuState++;
                        else
                            menuState = 0;
                    }
                }
                // The opening lines are shown only while charSlots[2].stage is 0, picked by
                // dialogIndex.
                if(charSlots[2].stage == 0)
                    if(dialogIndex == 0)
                        showMessage("\u6211\u4e43\u4e07\u9b54\u4e4b\u738b--\u86a9\u5c24\u5927\u5e1d\u3002\u6211\u5c06\u4e3a\u6211\u7684\u90e8\u65cf\u800c\u6218\uff01", 0);
                    else
                        if(dialogIndex == 1)
                        showMessage("\u54a6\uff1f\u6211\u600e\u4e48\u542c\u5230\u6709\u555c\u6ce3\u58f0\uff1f\u83ab\u975e\u6211\u65c1\u8fb9\u7684\u8001\u5976\u5976\u9047\u5230\u56f0\u96be\u4e86\uff1f\u8ba9\u6211\u8fc7\u53bb\u770b\u770b\u3002", 0);

            }
            // release panels that have been dismissed
            if(mode == 6)
            {
                if(battleMenu != null && battleMenu.dismissed)
                {
                    battleMenu = null;
                    bootImage = null;
                }
                if(dialogPanel != null && dialogPanel.dismissed)
                {
                    dialogPanel.done = null;
                    dialogPanel = null;
                    effectImages = null;
                }
                if(dialogPanel2 != null && dialogPanel2.dismissed)
                {
                    dialogPanel2 = null;
                    actionType = 0;
                    armImage = null;
                    moneyImage = null;
                }
            } else
            if(mode == 15)
            {
                if(cursor2 != null && cursor2.dismissed)
                {
                    cursor2 = null;
                    arrowImage = null;
                }
                if(banner != null && banner.dismissed)
                    banner = null;
                if(rankPanel != null && rankPanel.dismissed)
                {
                    rankPanel = null;
                    armImage = null;
                }
                if(boardSprite != null && boardSprite.dismissed)
                {
                    boardSprite = null;
                    armImage = null;
                    moneyImage = null;
                }
                if(flashSprite != null && flashSprite.dismissed)
                    flashSprite = null;
                if(infoPanel != null && infoPanel.dismissed)
                {
                    fogImage = null;
                    infoPanel = null;
                }
                if(infoPanel != null && infoPanel.dismissed)
                    infoPanel = null;
            }
            // After requesting a repaint, the loop waits until frameReady becomes non-zero. It
            // then yields until frameDelay ms have passed since the frame began. A frame therefore
            // takes at least frameDelay ms, and longer if the work overruns.
            this.repaint();
            for(; frameReady == 0; Thread.yield());
            frameReady = 0;
            while(System.currentTimeMillis() - l <(long) frameDelay)
                Thread.yield();
        } while(true);
    }
}
