/*
 * Moves a point in a fixed direction using coordinates scaled by 1000, so sub-pixel velocity
 * builds up between frames. launch picks a random speed and a jittered start, then sets the
 * velocity from MathTables. step adds the velocity, derives the pixel position and flips the sign
 * of wobble.
 */
package app.battle.effect;

import app.game.GameCore;

import java.util.Random;

public final class Projectile
{
    int speed;
    int worldX;
    int posX;
    public int angle;
    int worldY;
    int posY;
    int lastX;
    int lastY;
    int velocityY;
    int velocityX;
    static Random rnd = new Random();
    int wobble;
    int ownerId;

    public Projectile()
    {
        this.ownerId = 0;
        this.wobble = 15;
    }

    private void setPosition(int x, int y)
    {
        this.posX = x;
        this.posY = y;
    }

    public final void step()
    {
        this.worldX += this.velocityX;
        this.worldY += this.velocityY;
        this.setPosition(this.worldX / 1000, this.worldY / 1000);
        this.wobble = -this.wobble;
        // Once the point is past the right edge and above the top, it jumps back to the position
        // recorded at launch.
        if (this.posX > GameCore.viewWidth && this.posY < 0)
        {
            this.setPosition(this.lastX, this.lastY);
            this.worldX = this.posX * 1000;
            this.worldY = this.posY * 1000;
            this.lastX = this.posX;
            this.lastY = this.posY;
        }
    }

    public final void launch(int startX, int startY, int ownerId)
    {
        this.angle = -330;
        // nextInt()%10 ranges from -9 to 9, so speed falls between 6 and 24.
        this.speed = Projectile.rnd.nextInt() % 10 + 15;
        // Angle -330 maps to (30)/5 = table index 6.
        this.velocityX = this.speed * MathTables.cosTable[(this.angle + 360) % 360 / 5];
        this.velocityY = -(this.speed * MathTables.sinTable[(this.angle + 360) % 360 / 5]);
        this.setPosition(Projectile.rnd.nextInt() % 10 + startX, Projectile.rnd.nextInt() % 10 + startY);
        this.worldX = this.posX * 1000;
        this.worldY = this.posY * 1000;
        this.lastX = this.posX;
        this.lastY = this.posY;
        this.ownerId = ownerId;
        this.wobble = Projectile.rnd.nextInt() % 10 + 15;
    }
}
