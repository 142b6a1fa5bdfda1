package app.text;

/**
 * The pages of the mall's help screen; '|' starts a new paragraph.
 */
public final class HelpText {
   public static String[] pages = {
      "方向键或数字键2、4、6、8移动。|5键或确定键：对话、调查、开启宝箱。|左软键：商城；右软键：菜单。",
      "1、7、9键施放已学会的技能，需消耗灵力或元神。|0键使用选中的物品。|3键查看区域地图。",
      "击败敌人可获得经验和精元。|生命耗尽时可花费1200精元原地复活，并升级一次。",
      "商城可购买精元、金钱和10倍经验。|累计消费满6元或7元可领取礼包。|返回大地图需花费金钱150。",
      "返回大地图时自动存档。"
   };
}
