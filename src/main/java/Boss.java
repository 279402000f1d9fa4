/*
 * Runs and draws a boss enemy of one of three types, each a small state machine that advances once
 * per call. paint calls updateState, which moves the boss through its states, timers and animation
 * frame. updateState also checks hits in both directions, through canHit and through overlaps with
 * the sprite's boxes, and may add projectiles to the GameWorld; paint then draws the chosen frame.
 * Animation data is a frames table of eight shorts per frame: the source rectangle's x, y, width
 * and height, then a draw offset for facing left and one for facing right. The boss reads and
 * writes player and world fields directly, such as position, the hit flag, score, phase and
 * playerDamage.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Holds position, health and animation counters that updateState changes in place; most fields are
 * public, so other code can read or set them, for example health, hurt and defeated.
 */
public final class Boss {

    /**
     * x and y are the top-left corner of a hit box of width by height; dx is recomputed each step
     * from the two centres. walkOffset is the pacing offset for type 0 and the muzzle flash frame
     * for type 2.
     */
    public int x, y, width, height, dx, walkOffset;
    /**
     * facing is -1 or 1, and 1 draws mirrored; the numbers in state mean different things for each
     * bossType.
     */
    public byte facing, bossType, state;
    /**
     * rising flips the pacing direction for type 0 and records that a shot was fired for type 2;
     * bobDown is the hover direction; hurt makes canHit report a hit of 2.
     */
    public boolean defeated, rising, hurt, bobDown;
    /**
     * frame indexes the frames table; damage is written by canHit before health is reduced.
     */
    public byte damage, health, frame;

    private GameWorld world;
    /**
     * tick paces animation within a state; deathCount ends the death sequence and, by its parity,
     * hides the boss in paint.
     */
    private byte tick, bob, mirror, deathCount;
    /**
     * timer is a cooldown or duration counter whose meaning depends on the type; maxHealth keeps
     * the starting health.
     */
    public byte timer, maxHealth;
    public Image sprite;
    /**
     * Step components written by aimAt and passed to projectiles.
     */
    private byte aimX, aimY;
    /**
     * Eight shorts per frame, so frame n starts at index n << 3.
     */
    public short[] frames;

    /**
     * Resource names are built from the type: type 2 loads /b2.png and the frame table /b2. A
     * failed load is only printed and leaves sprite or frames null; paint then catches the
     * resulting exception on every call. Health and maxHealth start equal, so maxHealth keeps the
     * starting value for the half-health test in type 1.
     */
    public Boss(int startX, int startY, int w, int h, int dir, int hp, int type, GameWorld world) {
        this.world = world;
        x = startX;
        y = startY;
        width = w;
        height = h;
        facing = (byte) dir;
        bossType = (byte) type;
        maxHealth = health = (byte) hp;

        try {
            sprite = Image.createImage("/b" + type + ".png");
            frames = GameWorld.parseFrames(GameWorld.readResource("/b" + type));
        } catch (Exception e) {
            System.out.println("err in boss image " + e);
        }
    }

    /**
     * Advances one step of the state machine chosen by bossType; any other bossType value only
     * refreshes mirror. The Graphics is passed in because type 1 draws an extra layer here and
     * type 2 a muzzle flash, before paint draws the main frame. Any exception, such as a frame
     * index past the end of the table, is printed and skips the rest of the step.
     */
    private void updateState(Graphics g) {
        try {
            switch (bossType) {

                case 0:
                    // A positive dx means the boss is to the player's right, so the boss then
                    // faces -1.
                    dx = (x + (width >> 1)) - (world.player.x + (world.player.width >> 1));
                    facing = (byte) (dx > 0 ? -1 : 1);

                    // The boss counts as close when |dx| is under half the player's width plus its
                    // own width; with player width 24 and boss width 40 that is 52 px. When far,
                    // it returns to walking once timer has wrapped to 0; this test never overrides
                    // the dying state 4.
                    if (state == 4 || Math.abs(dx) >= (world.player.width >> 1) + width) {
                        if (state != 4 && timer == 0) {
                            state = 0;
                        }
                    } else if (timer == 0) {
                        // When close and timer is 0, the boss picks one of two attacks: state 1
                        // starts at frame 1 and state 2 at frame 4. timer++ makes timer nonzero,
                        // so no new choice is made until it wraps back to 0.
                        state = (byte) (GameWorld.randomInt(0, 1) == 0 ? 1 : 2);
                        frame = (byte) (state == 1 ? 1 : 4);
                        timer++;
                    } else if ((world.player.action == 25 || world.player.action == 26)
                            && world.player.state == 0 && state != 3) {
                        // Player action 25 or 26 at player state 0 switches the boss mid-cycle to
                        // state 3, which holds frame 6.
                        state = 3;
                        timer = 0;
                    }

                    // Runs before the state switch so the player is moved out of the boss box
                    // before this step's hit tests.
                    pushPlayerAway();

                    switch (state) {
                        case 0:
                            // tick counts 0, 1, 2, so only every third call moves the boss 4 px.
                            if (tick < 2) {
                                tick++;
                            } else {
                                tick = 0;
                                frame = (byte) (frame == 0 ? 2 : 0);

                                // Walk cycle: step left 4 px at a time until walkOffset reaches
                                // -48, then back right to 0, so the boss paces within a 48 px
                                // span.
                                if (walkOffset > -48 && !rising) {
                                    walkOffset -= 4;
                                    x -= 4;
                                } else {
                                    rising = true;
                                    walkOffset += 4;
                                    x += 4;
                                    if (walkOffset >= 0) {
                                        rising = false;
                                    }
                                }
                            }
                            // On calls that do not step, the frame alternates between 0 and 1.
                            // timer counts 0 to 20 and wraps, and reaching 0 reopens the attack
                            // choice above.
                            frame = (byte) (frame != 0 ? 0 : 1);
                            timer = (byte) (timer >= 20 ? 0 : timer + 1);
                            break;

                        case 1:
                            // Attack one runs frames 2, 3, 4, 5 from its start at 1; on reaching 5
                            // it drops to state -1 with frame 4 in the same call. Frame 3 is its
                            // striking frame, checked below.
                            frame = (byte) (frame <= 4 ? frame + 1 : 4);
                            if (frame > 4) {
                                state = -1;
                                frame = 4;
                            }
                            break;

                        case 2:
                            // Attack two runs frames 5 to 9 from its start at 4, then drops to
                            // state -1 with frame 8; frame 7 is its striking frame.
                            frame = (byte) (frame <= 8 ? frame + 1 : 8);
                            if (frame > 8) {
                                state = -1;
                                frame = 8;
                            }
                            break;

                        case 3:
                            // Holds frame 6 while timer counts to 5 and wraps to 0, which lets the
                            // checks above pick a walk or an attack again.
                            frame = 6;
                            timer++;
                            if (timer > 5) {
                                timer = 0;
                            }
                            break;

                        case 4:
                            // Death: the frame steps from 9 to 10 once every four calls and then
                            // stays at 10. While the frame is 10, deathCount rises each call, so
                            // paint shows the boss only on even counts and it flickers. Once
                            // deathCount passes 10, the boss is defeated and the world phase
                            // becomes 10.
                            if (deathCount > 10) {
                                defeated = true;
                                world.phase = 10;
                            } else if (frame == 10) {
                                deathCount++;
                            }

                            frame = frame < 9 ? 9 : frame;
                            tick++;
                            if (tick > 3) {
                                tick = 0;
                                frame++;
                                if (frame >= 11) {
                                    frame = 10;
                                }
                            }
                            break;

                        case -1:
                            // A recovery pause on frame 0 while timer keeps counting. When the
                            // player is close, randomInt returning 0 sends the boss back to state
                            // 0; otherwise it stays in -1.
                            frame = 0;
                            timer = (byte) (timer >= 20 ? 0 : timer + 1);
                            if (Math.abs(dx) < (world.player.width >> 1) + width) {
                                state = (byte) (GameWorld.randomInt(0, 2) == 0 ? 0 : -1);
                            }
                            break;
                    }

                    // Because && stops early, canHit is evaluated only when randomInt returns 0,
                    // so a player hit registers only on some calls. A hurt hit makes the boss
                    // flinch into state 3 without losing health; any other hit costs the damage
                    // canHit set and puts a kind 5 projectile at the boss centre.
                    if (GameWorld.randomInt(0, 2) == 0 && canHit()) {
                        if (hurt) {
                            hurt = false;
                            state = 3;
                            frame = 6;
                            timer++;
                        } else {
                            health -= damage;
                            world.addProjectile(new Projectile(
                                    x + (width >> 1), y + (height >> 1),
                                    0, 0, 0, 0, false, 5, 0, 0, world));
                        }
                    } else if ((frame == 3 || frame == 7)
                            && !world.player.hit
                            && GameWorld.overlaps(world.player.x, world.player.y,
                                    world.player.width, world.player.height,
                                    x + frames[(frame << 3) + (facing < 0 ? 4 : 6)],
                                    y + frames[(frame << 3) + (facing < 0 ? 5 : 7)],
                                    frames[(frame << 3) + 2], frames[(frame << 3) + 3])) {
                        // Reached on striking frame 3 or 7 when the player is not already hit and
                        // overlaps the frame's box. That box's corner is the boss position plus
                        // the frame's offset for the current facing, and its size is the frame's
                        // width and height. The kind 5 projectile lands two player widths ahead of
                        // the player or one width behind, depending on player.facing.
                        world.player.hit = true;
                        world.addProjectile(new Projectile(
                                world.player.x + ((world.player.facing == 1)
                                        ? (world.player.width << 1) : -world.player.width),
                                world.player.y + (world.player.height >> 1),
                                0, 0, 0, 0, false, 5, 0, 0, world));
                    }

                    // Checked after every step, so a lethal hit moves the boss to the death state
                    // on the same call.
                    if (health <= 0) {
                        state = 4;
                    }
                    break;

                case 1:
                    // Type 1: idle state 0 picks a melee attack (state 1) or a ranged attack
                    // (state 2), state 3 is a short flinch and state 4 is death. The boss can only
                    // be hit while idle.
                    dx = (x + (width >> 1)) - (world.player.x + (world.player.width >> 1));
                    facing = (byte) (dx > 0 ? -1 : 1);

                    switch (state) {
                        case 4:
                            // The same death sequence as type 0, but on frames 10 to 12, with
                            // deathCount rising while the frame is 12.
                            if (deathCount > 10) {
                                defeated = true;
                                world.phase = 10;
                            } else if (frame == 12) {
                                deathCount++;
                            }

                            frame = frame < 10 ? 10 : frame;
                            tick++;
                            if (tick > 3) {
                                tick = 0;
                                frame++;
                                if (frame >= 13) {
                                    frame = 12;
                                }
                            }
                            break;

                        case 0:
                            // Idle draws frame 0 here as an extra layer before paint draws its
                            // frame. It uses facing directly because mirror is only refreshed
                            // after the switch.
                            g.drawRegion(sprite, frames[0], frames[1], frames[2], frames[3],
                                    (facing == 1) ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                                    x + frames[0 + (facing < 0 ? 4 : 6)],
                                    y + frames[0 + (facing < 0 ? 5 : 7)],
                                    0);

                            // timer is an attack cooldown. Once an attack sets it to 1, it climbs
                            // each idle call and wraps to 0 at 15; at 0 it stays 0 until the next
                            // attack.
                            timer = (byte) ((timer != 0) ? (timer + 1) : timer);
                            timer = timer >= 15 ? 0 : timer;
                            // The idle animation alternates frames 1 and 2 every four calls; any
                            // other frame is forced to 1 on entry.
                            frame = (frame >= 1 && frame <= 2) ? frame : 1;
                            tick++;

                            if (tick > 3) {
                                tick = 0;
                                frame = (byte) (frame == 1 ? 2 : 1);
                            }

                            // In hard mode, with the cooldown clear and the player within the two
                            // widths combined, randomInt(0, 5) below 2 starts a melee attack.
                            if (GameWorld.hardMode && timer == 0
                                    && Math.abs(dx) < world.player.width + width
                                    && GameWorld.randomInt(0, 5) < 2) {
                                state = 1;
                                tick = 0;
                                timer++;
                            } else if (GameWorld.hardMode && world.phase != 18 && timer == 0
                                    && (GameWorld.randomInt(0, 20) < 3 || health < (maxHealth >> 1))) {
                                // Otherwise, in hard mode and outside phase 18, a ranged attack
                                // starts by chance, when randomInt(0, 20) is below 3, or whenever
                                // health is below half of maxHealth. For example, maxHealth 9
                                // gives 9 >> 1 = 4, so health 3 or less qualifies.
                                state = 2;
                                timer++;
                                tick = 0;
                            } else if (!GameWorld.hardMode && world.phase != 18
                                    && timer == 0 && world.player.action != 38
                                    && Math.abs(dx) < 120) {
                                // Normal mode uses no randomness: with the cooldown clear, the
                                // player not in action 38 and within 120 px, the boss fires and
                                // sets player.attacked.
                                state = 2;
                                timer++;
                                tick = 0;
                                world.player.attacked = true;
                            }

                            // Only hard mode subtracts health; in normal mode a hit just makes the
                            // boss flinch into state 3. A hit that leaves health at zero or below
                            // starts death and adds 100 to score.
                            if (canHit()) {
                                if (GameWorld.hardMode) {
                                    health -= damage;
                                }

                                state = 3;
                                tick = 0;
                                if (health <= 0) {
                                    state = 4;
                                    world.score += 100;
                                }

                                // A hurt hit puts the kind 5 projectile at the boss centre; a
                                // player hit puts it beside the player, as in type 0.
                                if (hurt) {
                                    hurt = false;
                                    world.addProjectile(new Projectile(
                                            x + (width >> 1), y + (height >> 1),
                                            0, 0, 0, 0, false, 5, 0, 0, world));
                                } else {
                                    world.addProjectile(new Projectile(
                                            world.player.x + ((world.player.facing == 1)
                                                    ? (world.player.width << 1) : -world.player.width),
                                            world.player.y + (world.player.height >> 1),
                                            0, 0, 0, 0, false, 5, 0, 0, world));
                                }
                            }
                            break;

                        case 3:
                            // The flinch holds frame 10 for three calls: tick was reset to 0 on
                            // entry, and the state returns to 0 once tick exceeds 2.
                            frame = 10;
                            tick++;
                            if (tick > 2) {
                                state = 0;
                            }
                            break;

                        case 1:
                            // Counts frames 3 to 6, then returns to idle on 6. Frames 4 and 5
                            // land only when the player is not already hit and the boxes overlap.
                            frame = (byte) ((frame >= 3 && frame <= 6) ? (frame + 1) : 3);
                            state = frame == 6 ? 0 : state;

                            if ((frame == 4 || frame == 5)
                                    && (!world.player.hit
                                            && GameWorld.overlaps(
                                                    world.player.x, world.player.y,
                                                    world.player.width, world.player.height,
                                                    x + frames[(frame << 3) + (facing < 0 ? 4 : 6)],
                                                    y + frames[(frame << 3) + (facing < 0 ? 5 : 7)],
                                                    frames[(frame << 3) + 2], frames[(frame << 3) + 3]))) {

                                // The hit adds 5 to playerDamage only in hard mode. It then marks
                                // the player hit, pushes them 6 px away from the boss and sets
                                // their facing from dx.
                                if (GameWorld.hardMode) {
                                    world.playerDamage += 5;
                                }
                                world.player.hit = true;
                                world.addProjectile(new Projectile(
                                        world.player.x + (world.player.width >> 1),
                                        world.player.y + (world.player.height >> 1),
                                        0, 0, 0, 0, false, 5, 0, 0, world));
                                world.player.x += 6 * (dx > 0 ? -1 : 1);
                                world.player.facing = (byte) (dx > 0 ? 1 : -1);
                            }
                            break;

                        case 2:
                            // The ranged attack draws frame 7 (table index 56 = 7 << 3) as an
                            // extra layer on every call.
                            g.drawRegion(sprite, frames[56], frames[57], frames[58], frames[59],
                                    facing == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                                    x + frames[56 + (facing < 0 ? 4 : 6)],
                                    y + frames[56 + (facing < 0 ? 5 : 7)],
                                    0);

                            tick++;
                            // Ticks 1 to 6 give frames 7, 8, 9, 7, 8, 9; later ticks hold frame 7,
                            // and the attack ends once tick reaches 10.
                            frame = (byte) (tick < 7 ? (7 + (tick - 1) % 3) : 7);
                            state = tick >= 10 ? 0 : state;

                            // The shot leaves at tick 5, from 13 px left of x or 35 px right of it
                            // and 50 px below y, as kind 14 with a 30 by 30 size. Hard mode fires
                            // straight along facing at 3 px per step; normal mode aims at the
                            // player's horizontal centre and top edge at speed 6.
                            if (tick == 5) {
                                if (GameWorld.hardMode) {
                                    world.addProjectile(new Projectile(
                                            x + (facing < 0 ? -13 : 35), y + 50,
                                            30, 30, 3 * facing, 0, false, 14, 0, 0, world));
                                } else {
                                    aimAt(x + (facing < 0 ? -13 : 35), y + 50,
                                            world.player.x + (world.player.width >> 1),
                                            world.player.y, 6);
                                    world.addProjectile(new Projectile(
                                            x + (facing < 0 ? -13 : 35), y + 50,
                                            30, 30, aimX, aimY, false, 14, 0, 0, world));
                                }
                            }
                            break;
                    }
                    break;

                case 2:
                    // Type 2 cycles through idle (0), shoot (3), vanish (2), hidden wait (5) and
                    // reappear (1); a hit (4) also leads into vanishing.
                    dx = (x + (width >> 1)) - (world.player.x + (world.player.width >> 1));
                    facing = (byte) (dx > 0 ? -1 : 1);
                    // bob is the hover offset that paint adds to y. It is zeroed outside idle, so
                    // other states draw at the true y.
                    bob = state != 0 ? 0 : bob;

                    switch (state) {
                        case 5:
                            // The hidden wait shows frame 12 for eleven calls. Then the boss moves
                            // to a random x within the world width and a y kept 24 px from the top
                            // and bottom, and starts reappearing in state 1.
                            frame = 12;
                            timer++;
                            if (timer > 10) {
                                timer = 0;
                                state = 1;
                                tick = 0;
                                walkOffset = 0;
                                rising = false;
                                x = GameWorld.randomInt(0, GameWorld.worldWidth - width);
                                y = GameWorld.randomInt(24, GameWorld.worldHeight - height - 24);
                            }
                            break;

                        case 3:
                            tick++;
                            // Shooting shows frame 3 on the first call and frame 4 after that. The
                            // bullet fires on the fifth call from frame 17's offset (index 136 =
                            // 17 << 3), aimed at the player's centre at speed 12, and the state
                            // returns to idle on the sixth call.
                            frame = (byte) (tick == 1 ? 3 : 4);

                            if (tick == 5) {
                                aimAt(x + frames[136 + (facing < 0 ? 4 : 6)],
                                        y + frames[136 + (facing < 0 ? 5 : 7)],
                                        world.player.x + (world.player.width >> 1),
                                        world.player.y + (world.player.height >> 1), 12);
                                world.addProjectile(new Projectile(
                                        x + frames[136 + (facing < 0 ? 4 : 6)],
                                        y + frames[136 + (facing < 0 ? 5 : 7)],
                                        12, 12, aimX, aimY, false, 16, 0, 0, world));
                            }

                            // Here walkOffset is reused as a frame index for the muzzle flash,
                            // running frames 13 to 16 once; rising marks that the shot was fired.
                            if (frame == 4 && walkOffset < 16) {
                                // Starting from walkOffset 0, the first pass sets it to 12 and
                                // then 13, so successive calls on frame 4 draw frames 13, 14, 15
                                // and 16. At 16 the test fails and the flash stops.
                                walkOffset = walkOffset < 12 ? 12 : walkOffset;
                                walkOffset = walkOffset < 16 ? walkOffset + 1 : 0;
                                g.drawRegion(sprite,
                                        frames[walkOffset << 3], frames[(walkOffset << 3) + 1],
                                        frames[(walkOffset << 3) + 2], frames[(walkOffset << 3) + 3],
                                        facing == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                                        x + frames[(walkOffset << 3) + (facing < 0 ? 4 : 6)],
                                        y + frames[(walkOffset << 3) + (facing < 0 ? 5 : 7)],
                                        0);
                                rising = true;
                            }

                            state = tick == 6 ? 0 : state;
                            break;

                        case 0:
                            // Idle cycles frames 0, 1, 2. After more than 12 calls, the boss
                            // shoots if rising is false and vanishes if it is true, so it shoots
                            // once between teleports.
                            frame = (byte) (frame >= 2 ? 0 : (frame + 1));
                            timer++;

                            if (rising || timer <= 12) {
                                if (rising && timer > 12) {
                                    timer = 0;
                                    state = 2;
                                    tick = 0;
                                    walkOffset = 0;
                                    rising = false;
                                }
                            } else {
                                timer = 0;
                                state = 3;
                                tick = 0;
                                walkOffset = 0;
                            }

                            // bob rises from 0 to 3 and falls back to 0, turning at each end, for
                            // a hover of up to 3 px.
                            if (bob <= 3 && !bobDown) {
                                bob++;
                                bobDown = (bob >= 3);
                            } else {
                                bob--;
                                bobDown = (bob > 0);
                            }

                            // A registered hit costs the damage canHit set and sends the boss to
                            // state 4, which vanishes it after two calls. A lethal hit goes
                            // straight to the vanish state 2 and adds 100 to score. Both branches
                            // place the kind 5 projectile at the boss centre; the hurt branch also
                            // clears hurt.
                            if (canHit()) {
                                health -= damage;
                                state = 4;
                                tick = 0;
                                if (health <= 0) {
                                    state = 2;
                                    world.score += 100;
                                }

                                if (hurt) {
                                    hurt = false;
                                    world.addProjectile(new Projectile(
                                            x + (width >> 1), y + (height >> 1),
                                            0, 0, 0, 0, false, 5, 0, 0, world));
                                } else {
                                    world.addProjectile(new Projectile(
                                            x + (width >> 1), y + (height >> 1),
                                            0, 0, 0, 0, false, 5, 0, 0, world));
                                }
                            }
                            break;

                        case 2:
                            // Vanishing starts at frame 6 (5 is forced, then incremented) and runs
                            // to 11, moving to the hidden wait once the frame passes 10.
                            frame = (frame > 11 || frame < 5) ? 5 : frame;
                            frame++;
                            state = frame > 10 ? 5 : state;

                            // When the boss is dead, each call scatters 11 - frame kind 15
                            // explosions over the boss box, from 5 at frame 6 down to none at
                            // frame 11. At frame 11 the boss is marked defeated and the phase
                            // becomes 10.
                            if (health <= 0) {
                                for (int i = 0; i < 11 - frame; i++) {
                                    world.addProjectile(new Projectile(
                                            x + GameWorld.randomInt(0, width),
                                            y + GameWorld.randomInt(0, height),
                                            24, 24, 0, 0, false, 15, 0, 0, world));
                                }
                                if (frame > 10) {
                                    defeated = true;
                                    world.phase = 10;
                                }
                            }
                            break;

                        case 1:
                            // Reappearing counts the frame down from 12. Because of the
                            // pre-decrement, frame 11 shows first, and the state returns to idle
                            // on the call that reaches 6.
                            if (frame > 12 || frame < 6) {
                                frame = 12;
                            }
                            state = --frame > 6 ? state : 0;
                            break;

                        case 4:
                            // The hit flinch holds frame 5 for two calls, then clears timer and
                            // rising and starts vanishing, so every hit triggers a teleport.
                            frame = 5;
                            tick++;
                            if (tick >= 2) {
                                timer = 0;
                                state = 2;
                                tick = 0;
                                walkOffset = 0;
                                rising = false;
                            }
                            break;
                    }
                    break;
            }

            // paint reads mirror; recomputing it after the switch keeps it in step with the facing
            // just set.
            mirror = (byte) (facing == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);

        } catch (Exception e) {
            System.out.println("err in boss update " + e);
        }
    }

    /**
     * Each call advances the boss one step before drawing, so the number of paint calls sets the
     * boss's speed. The main frame is drawn at its facing offset plus bob, and skipped on odd
     * deathCount values so the dying boss flickers.
     */
    public final void paint(Graphics g) {
        try {
            updateState(g);
            if (deathCount % 2 == 0) {
                g.drawRegion(sprite,
                        frames[frame << 3], frames[(frame << 3) + 1],
                        frames[(frame << 3) + 2], frames[(frame << 3) + 3],
                        mirror,
                        x + frames[(frame << 3) + (facing < 0 ? 4 : 6)],
                        y + frames[(frame << 3) + (facing < 0 ? 5 : 7)] + bob,
                        0);
            }
        } catch (Exception e) {
            System.out.println("err in boss draw>>" + e);
        }
    }

    /**
     * Returns whether the player's current attack reaches the boss, and sets damage for the caller
     * to subtract; returning false leaves damage at its last value. The hurt flag alone counts as
     * a hit of 2. Otherwise each attack action needs a matching player state and an overlap
     * between a box placed in front of the player and the boss box.
     */
    private boolean canHit() {
        if (hurt) {
            damage = 2;
            return true;
        }
        switch (world.player.action) {
            case 37:
                // Action 37 in player state 1 uses a box half a player width ahead and 12 px up,
                // for 2 damage.
                if (world.player.state == 1
                        && GameWorld.overlaps(
                                world.player.facing > 0 ? world.player.x + (world.player.width >> 1)
                                        : world.player.x - (world.player.width >> 1),
                                world.player.y - 12, world.player.width, world.player.height,
                                x, y, width, height)) {
                    damage = 2;
                    return true;
                }
                break;

            case 25:
                // Actions 25 and 26, in player states 2 and 3 respectively, use a box a full width
                // ahead and 12 px up, for 1 damage.
                if (world.player.state == 2
                        && GameWorld.overlaps(
                                world.player.facing > 0 ? world.player.x + world.player.width
                                        : world.player.x - world.player.width,
                                world.player.y - 12, world.player.width, world.player.height,
                                x, y, width, height)) {
                    damage = 1;
                    return true;
                }
                break;

            case 26:
                if (world.player.state == 3
                        && GameWorld.overlaps(
                                world.player.facing > 0 ? world.player.x + world.player.width
                                        : world.player.x - world.player.width,
                                world.player.y - 12, world.player.width, world.player.height,
                                x, y, width, height)) {
                    damage = 1;
                    return true;
                }
                break;

            case 27:
                // Action 27, from player state 3 upward, uses a widened box at the player's own
                // height. It extends 2w/3 to the left and, with width w + 4w/3, the same amount to
                // the right. For w = 24 it covers x - 16 to x + 40 and deals 2 damage.
                if (world.player.state >= 3
                        && GameWorld.overlaps(
                                world.player.x - ((world.player.width << 1) / 3),
                                world.player.y,
                                world.player.width + ((world.player.width << 2) / 3), world.player.height,
                                x, y, width, height)) {
                    damage = 2;
                    return true;
                }
                break;
        }
        return false;
    }

    private void pushPlayerAway() {
        // An overlapping player is placed flush against the side it is on. With the boss at x 100
        // and width 40, and player width 24, a player at x 90 moves to 76 and one at x 110 moves
        // to 140.
        if (GameWorld.overlaps(world.player.x, world.player.y, world.player.width, world.player.height, x, y, width, height)) {
            if (world.player.x < x) {
                world.player.x = x - world.player.width;
            } else {
                world.player.x = x + width;
            }
        }
    }

    // Sets aimX/aimY to a step toward the target; returns true when the target is within one step.
    private boolean aimAt(int fromX, int fromY, int toX, int toY, int speed) {
        // Callers read the result through aimX and aimY. The test compares against the step from
        // the previous call, so while both are 0 it succeeds only when the target is at the source
        // point.
        int dx = Math.abs(fromX - toX);
        int dy = Math.abs(fromY - toY);

        if (dx <= Math.abs(aimX) && dy <= Math.abs(aimY)) {
            aimX = (byte) (toX - fromX);
            aimY = (byte) (toY - fromY);
            return true;
        }

        // Otherwise the step follows the direction from GameWorld.angleIndex: speed times the
        // cosine or sine, shifted right by 8 (divided by 256). The byte cast keeps only the low 8
        // bits.
        int angle = GameWorld.angleIndex(toX - fromX, toY - fromY);
        aimX = (byte) (speed * GameWorld.cosOf(angle) >> 8);
        aimY = (byte) (speed * GameWorld.sinOf(angle) >> 8);
        return false;
    }
}
