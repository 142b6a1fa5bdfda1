package app.battle.effect;

/**
 * Fixed-point direction tables, scaled by 1000. Angles are bearings: 0 points up (toward smaller
 * y) and they turn clockwise, so 90 points toward larger x. The cos tables hold the x component
 * (sine of the bearing) and the sin tables the upward component (its cosine); callers negate the
 * latter for screen y. cosTable/sinTable step 5 degrees (index angle / 5, 0..71),
 * cosDegree/sinDegree 1 degree (0..359).
 */
public final class MathTables {
   public static final int[] cosTable = new int[72];
   public static final int[] sinTable = new int[72];
   public static final int[] cosDegree = new int[360];
   public static final int[] sinDegree = new int[360];

   static {
      for (int a = 0; a < 360; a++) {
         cosDegree[a] = (int) Math.floor(Math.sin(Math.toRadians(a)) * 1000 + 0.5);
         sinDegree[a] = (int) Math.floor(Math.cos(Math.toRadians(a)) * 1000 + 0.5);
         if (a % 5 == 0) {
            cosTable[a / 5] = cosDegree[a];
            sinTable[a / 5] = sinDegree[a];
         }
      }
   }
}
