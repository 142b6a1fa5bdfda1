/*
 * Keeps the shared state for a grid-based level map: it turns the per-level string rows of
 * tileTable into a grid of StageConfig cells, tracks a cursor position with its previous value,
 * and copies three event values for the cell under the cursor into eventTable. loadLevel builds
 * the grid, and must run before the other methods, because they index cells and would fail on a
 * null grid. moveTo, applyCellEvent and findCellByCode then set the cursor and scan
 * eventData[level] in groups of four for the current cell's code. peekNeighbor reads an adjacent
 * slot without moving. getLevelHint and getRecommendation read levelText for the same level index,
 * and all state is static, so every caller shares one map.
 */
package app.battle.effect;

// 地图状态管理器：关卡地图数据、坐标计算。

public final class MapState {
    /** 当前关卡 */
    public static int level = 1;

    /**
     * First index into cells. Direction 0 adds one and direction 1 subtracts one; neither moveTo
     * nor peekNeighbor checks that the result stays inside the grid.
     */
    public static int row;
    /**
     * Row the cursor held before the last moveTo. loadLevel and findCellByCode set it equal to
     * row, so after those calls there is no separate previous cell.
     */
    public static int prevRow;
    /**
     * Second index into cells. Direction 2 subtracts one and direction 3 adds one.
     */
    public static int col;
    /**
     * Column partner of prevRow. It is saved together with prevRow at the start of moveTo, before
     * the position changes.
     */
    public static int prevCol;

    /**
     * Grid rebuilt on every loadLevel call. It has as many rows as tileTable[level] and as many
     * columns as that level's first row, and every "null" entry stays a null slot. It stays null
     * until the first loadLevel call.
     */
    public static StageConfig[][] cells;
    /**
     * Cell at cells[row][col]. Its code picks the eventData group.
     */
    public static StageConfig currentCell;
    /**
     * Written only by peekNeighbor. It is null when the peeked slot is a "null" entry, because
     * that path reads the array without dereferencing the slot.
     */
    public static StageConfig neighborCell;

    /**
     * 关卡地图数据
     * 每关若干行格子，"null" 表示该位置没有格子
     */
    public static String[][][] tileTable = {{{"\t0,0,0,0,e,9,TT_0,\u65b9\u5bf8\u5c718\t",
            "\t0,0,0,0,e,8,TT_0,\u65b9\u5bf8\u5c718\t", "\t0,0,1,0,m,7,TT_0_0,\u65b9\u5bf8\u5c717\t",
            "\t0,0,1,0,m,6,TT_0_1,\u65b9\u5bf8\u5c716\t", "\t0,0,1,0,m,5,TT_0,\u65b9\u5bf8\u5c715\t",
            "\t0,0,1,0,m,4,TT_2_0,\u65b9\u5bf8\u5c714\t", "\t0,0,1,0,m,3,TT_2,\u65b9\u5bf8\u5c713\t",
            "\t0,0,1,0,m,2,TT_1_0,\u65b9\u5bf8\u5c712\t", "\t0,0,1,0,m,1,TT_1,\u65b9\u5bf8\u5c711\t",
            "\t0,0,1,0,b,0,SD_0,\u5c71\u9876\t"}},
            {{"\tbigmap\t", "\t0,0,1,1,b,0,SL_1,\u53cc\u53c9\u5cad1\t", "\t0,0,1,1,m,1,SL_1_0,\u53cc\u53c9\u5cad2\t",
            "\t0,0,1,1,m,2,SL_0_0,\u53cc\u53c9\u5cad3\t", "\t0,0,1,1,m,3,SL_0,\u53cc\u53c9\u5cad4\t",
            "\t0,0,1,0,e,4,SL_0_1,\u53cc\u53c9\u5cad5\t"}},
            {{"\tnull\t", "\tnull\t", "\tnull\t", "\t0,1,0,1,m,3,SD_0,\u9ed1\u98ce\u5c714\t",
            "\t0,0,1,1,m,4,SD_0_0,\u9ed1\u98ce\u5c715\t", "\t0,0,1,0,e,5,SD_0_1,\u9ed1\u98ce\u5c716\t"},
            {"\tbigmap\t", "\t0,0,1,1,b,0,SD_1,\u9ed1\u98ce\u5c711\t", "\t0,0,1,1,m,1,SD_1_0,\u9ed1\u98ce\u5c712\t",
            "\t1,0,1,0,m,2,SD_1_2,\u9ed1\u98ce\u5c713\t", "\tnull\t", "\tnull\t"}},
            {{"\t0,0,0,1,e,6,DX_0,\u9ec4\u98ce\u6d1e7\t", "\t0,0,1,1,m,5,DX_0_0,\u9ec4\u98ce\u6d1e6\t",
            "\t0,1,1,0,m,4,DX_0_0,\u9ec4\u98ce\u6d1e5\t", "\tnull\t", "\tnull\t", "\tnull\t"},
            {"\tnull\t", "\t0,0,0,1,r,3,DX_1,\u9ec4\u98ce\u6d1e4\t", "\t1,0,1,1,m,2,DX_1_2,\u9ec4\u98ce\u6d1e3\t",
            "\t0,0,1,1,m,1,DX_1_1,\u9ec4\u98ce\u6d1e2\t", "\t0,0,1,1,b,0,DX_1,\u9ec4\u98ce\u6d1e1\t", "\tbigmap\t"}},
            {{"\t0,0,0,1,e,7,SL_0_4,\u9df9\u6101\u6da78\t", "\t0,0,1,1,m,6,SL_0_1,\u9df9\u6101\u6da77\t",
            "\t0,0,1,1,m,5,SL_0_0,\u9df9\u6101\u6da76\t", "\t0,1,1,0,m,4,SL_0_1,\u9df9\u6101\u6da75\t", "\tnull\t"},
            {"\tbigmap\t", "\t0,0,1,1,b,0,SL_1_1,\u9df9\u6101\u6da71\t", "\t0,0,1,1,m,1,SL_1_0,\u9df9\u6101\u6da72\t",
            "\t1,0,1,1,m,2,SL_1_2,\u9df9\u6101\u6da73\t", "\t0,0,1,0,r,3,SL_0_0,\u9df9\u6101\u6da74\t"}},
            {{"\tbigmap\t", "\t0,0,1,1,b,0,DX_1_0,\u7435\u7436\u6d1e1\t", "\t0,0,1,1,m,1,DX_1,\u7435\u7436\u6d1e2\t",
            "\t0,1,1,0,m,2,DX_1_1,\u7435\u7436\u6d1e3\t", "\tnull\t", "\t0,1,0,0,e,7,DX_0_1,\u7435\u7436\u6d1e8\t"},
            {"\tnull\t", "\tnull\t", "\tnull\t", "\t1,0,0,1,m,3,DX_0_2,\u7435\u7436\u6d1e4\t",
            "\t0,1,1,1,m,4,DX_0,\u7435\u7436\u6d1e5\t", "\t1,0,1,0,m,6,DX_0_2,\u7435\u7436\u6d1e7\t"},
            {"\tnull\t", "\tnull\t", "\tnull\t", "\tnull\t", "\t1,0,0,0,r,5,DX_0_2,\u7435\u7436\u6d1e6\t", "\tnull\t"}},
            {{"\t0,0,0,1,e,5,HS_0_0,\u706b\u4e91\u6d1e6\t", "\t0,0,1,1,m,4,HS_0,\u706b\u4e91\u6d1e5\t",
            "\t0,1,1,0,m,3,HS_0_1,\u706b\u4e91\u6d1e4\t", "\tnull\t", "\tnull\t", "\tnull\t"},
            {"\tnull\t", "\tnull\t", "\t1,0,0,1,m,2,HS_0_2,\u706b\u4e91\u6d1e3\t",
            "\t0,0,1,1,m,1,HS_0_1,\u706b\u4e91\u6d1e2\t", "\t0,0,1,1,b,0,HS_0,\u706b\u4e91\u6d1e1\t", "\tbigmap\t"}},
            {{"\tnull\t", "\tnull\t", "\tnull\t", "\tnull\t", "\t0,1,0,1,m,5,SD_0_0,\u79ef\u96f7\u5c716\t",
            "\t0,0,1,0,e,6,SD_0_3,\u79ef\u96f7\u5c717\t"},
            {"\tnull\t", "\tnull\t", "\tnull\t", "\t0,1,0,1,m,3,SD_0,\u79ef\u96f7\u5c714\t",
            "\t1,0,1,0,m,4,SD_0_2,\u79ef\u96f7\u5c715\t", "\tnull\t"},
            {"\tbigmap\t", "\t0,0,1,1,b,0,SD_1_1,\u79ef\u96f7\u5c711\t", "\t0,0,1,1,m,1,SD_1,\u79ef\u96f7\u5c712\t",
            "\t1,0,1,0,m,2,SD_1_2,\u79ef\u96f7\u5c713\t", "\tnull\t", "\tnull\t"}},
            {{"\tnull\t", "\t0,0,0,1,b,0,TT_1_1,\u5357\u5929\u95e8\u59161\t",
            "\t0,0,1,1,m,1,TT_1_0,\u5357\u5929\u95e8\u59162\t", "\t0,1,1,1,m,2,TT_1,\u5357\u5929\u95e8\u59163\t",
            "\t0,0,1,0,e,4,TT_1_2,\u5357\u5929\u95e8\u59165\t"},
            {"\tnull\t", "\tnull\t", "\tnull\t", "\t1,0,0,0,r,3,TT_1_0,\u5357\u5929\u95e8\u59164\t", "\tnull\t"}},
            {{"\tbigmap\t", "\t0,0,1,1,b,0,SL_1,\u67f3\u6797\u57611\t", "\t0,0,1,1,m,1,SL_1_1,\u67f3\u6797\u57612\t",
            "\t0,0,1,1,m,2,SL_1_0,\u67f3\u6797\u57613\t", "\t0,1,1,0,m,3,SL_1,\u67f3\u6797\u57614\t", "\tnull\t"},
            {"\tnull\t", "\tnull\t", "\t0,0,0,1,e,7,SL_0_3,\u67f3\u6797\u57618\t",
            "\t0,0,1,1,m,6,SL_0_0,\u67f3\u6797\u57617\t", "\t1,0,1,1,m,4,SL_0_2,\u67f3\u6797\u57615\t",
            "\t0,0,1,0,r,5,SL_0,\u67f3\u6797\u57616\t"}},
            {{"\tnull\t", "\t0,1,0,1,m,7,HS_0_0,\u7d2b\u4e91\u5c718\t", "\t0,0,1,0,e,8,HS_0_3,\u7d2b\u4e91\u5c719\t",
            "\tnull\t", "\tnull\t"},
            {"\tnull\t", "\t1,0,0,1,m,6,HS_0_2,\u7d2b\u4e91\u5c717\t", "\t0,0,1,1,m,5,HS_1,\u7d2b\u4e91\u5c716\t",
            "\t0,1,1,1,m,3,HS_1_1,\u7d2b\u4e91\u5c714\t", "\t0,0,1,0,r,4,HS_1_1,\u7d2b\u4e91\u5c715\t"},
            {"\tbigmap\t", "\t0,0,1,1,b,0,HS_1_0,\u7d2b\u4e91\u5c711\t", "\t0,0,1,1,m,1,HS_1,\u7d2b\u4e91\u5c712\t",
            "\t1,0,1,0,m,2,HS_1_2,\u7d2b\u4e91\u5c713\t", "\tnull\t"}},
            {{"\tbigmap\t", "\t0,0,1,1,b,0,SD_0,\u72ee\u9a7c\u5cad1\t", "\t0,1,1,0,m,1,SD_0_1,\u72ee\u9a7c\u5cad2\t",
            "\tnull\t", "\tnull\t", "\t0,1,0,1,m,7,SD_0_1,\u72ee\u9a7c\u5cad8\t",
            "\t0,0,1,1,m,8,SD_0,\u72ee\u9a7c\u5cad9\t", "\t0,0,1,0,e,9,SD_0_4,\u72ee\u9a7c\u5cad10\t"},
            {"\tnull\t", "\t0,0,0,1,r,3,SD_1_1,\u72ee\u9a7c\u5cad4\t", "\t1,0,1,1,m,2,SD_1_2,\u72ee\u9a7c\u5cad3\t",
            "\t0,0,1,1,m,4,SD_1_0,\u72ee\u9a7c\u5cad5\t", "\t0,0,1,1,m,5,SD_1_1,\u72ee\u9a7c\u5cad6\t",
            "\t1,0,1,0,m,6,SD_1_2,\u72ee\u9a7c\u5cad7\t", "\tnull\t", "\tnull\t"}},
            {{"\tbigmap\t", "\t0,0,1,1,b,0,DX_1_0,\u76d8\u4e1d\u6d1e1\t", "\t0,0,1,1,m,1,DX_1_1,\u76d8\u4e1d\u6d1e2\t",
            "\t0,1,1,0,m,2,DX_1,\u76d8\u4e1d\u6d1e3\t", "\tnull\t", "\tnull\t"},
            {"\tnull\t", "\tnull\t", "\tnull\t", "\t1,0,0,1,m,3,DX_1_2,\u76d8\u4e1d\u6d1e4\t",
            "\t0,1,1,1,m,4,DX_0_0,\u76d8\u4e1d\u6d1e5\t", "\t0,0,1,0,r,5,DX_0_1,\u76d8\u4e1d\u6d1e6\t"},
            {"\tnull\t", "\tnull\t", "\tnull\t", "\t0,1,0,1,m,7,DX_0_1,\u76d8\u4e1d\u6d1e8\t",
            "\t1,0,1,0,m,6,DX_0_2,\u76d8\u4e1d\u6d1e7\t", "\tnull\t"},
            {"\tnull\t", "\tnull\t", "\t0,0,0,1,e,9,DX_0_3,\u76d8\u4e1d\u6d1e10\t",
            "\t1,0,1,0,m,8,DX_0_2,\u76d8\u4e1d\u6d1e9\t", "\tnull\t", "\tnull\t"}},
            {{"\tnull\t", "\tnull\t", "\tnull\t", "\tnull\t", "\t0,1,0,1,m,6,HS_0_1,\u706b\u7130\u5c717\t",
            "\t0,0,1,1,m,7,HS_0,\u706b\u7130\u5c718\t", "\t0,0,1,0,e,8,HS_0_4,\u706b\u7130\u5c719\t"},
            {"\tnull\t", "\t0,0,0,1,r,3,HS_0_1,\u706b\u7130\u5c714\t", "\t0,1,1,1,m,2,HS_1_0,\u706b\u7130\u5c713\t",
            "\t0,0,1,1,m,4,HS_1,\u706b\u7130\u5c715\t", "\t1,0,1,0,m,5,HS_0_2,\u706b\u7130\u5c716\t", "\tnull\t",
            "\tnull\t"},
            {"\tbigmap\t", "\t0,0,1,1,b,0,HS_1,\u706b\u7130\u5c711\t", "\t1,0,1,0,m,1,HS_1_2,\u706b\u7130\u5c712\t",
            "\tnull\t", "\tnull\t", "\tnull\t", "\tnull\t"}},
            {{"\tnull\t", "\tnull\t", "\t0,1,0,0,r,12,TT_0_1,\u51cc\u9704\u5b9d\u6bbf3\t", "\tnull\t", "\tnull\t",
            "\tnull\t"},
            {"\tnull\t", "\t0,1,0,1,m,10,TT_0_1,\u51cc\u9704\u5b9d\u6bbf1\t",
            "\t1,0,1,1,m,11,TT_0_2,\u51cc\u9704\u5b9d\u6bbf2\t", "\t0,0,1,1,e,13,TT_0_1,\u51cc\u9704\u5b9d\u6bbf4\t",
            "\t0,0,1,0,e,14,TT_0_3,\u51cc\u9704\u5b9d\u6bbf5\t", "\tnull\t"},
            {"\tnull\t", "\t1,0,0,1,e,9,TT_2_2,\u5357\u5929\u95e85\t", "\t0,0,1,1,m,8,TT_2_0,\u5357\u5929\u95e84\t",
            "\t0,0,1,1,e,7,TT_2,\u5357\u5929\u95e83\t", "\t0,1,1,1,m,5,TT_2_1,\u5357\u5929\u95e81\t",
            "\t0,0,1,0,r,6,TT_2_0,\u5357\u5929\u95e82\t"},
            {"\tbigmap\t", "\t0,0,1,1,b,0,TT_1_1,\u5357\u5929\u95e8\u59161\t",
            "\t0,0,1,1,m,1,TT_1_0,\u5357\u5929\u95e8\u59162\t", "\t0,1,1,1,m,2,TT_1,\u5357\u5929\u95e8\u59163\t",
            "\t1,0,1,0,e,4,TT_1_2,\u5357\u5929\u95e8\u59165\t", "\tnull\t"},
            {"\tnull\t", "\tnull\t", "\tnull\t", "\t1,0,0,0,r,3,TT_1_2,\u5357\u5929\u95e8\u59164\t", "\tnull\t",
            "\tnull\t"}},
            {{"\tnull\t", "\tnull\t", "\tnull\t", "\t0,1,0,1,m,5,SD_0_0,\u4e94\u884c\u5c716\t",
            "\t0,0,1,1,m,6,SD_0,\u4e94\u884c\u5c717\t", "\t0,0,1,0,e,7,SD_0_1,\u4e94\u884c\u5c718\t"},
            {"\tnull\t", "\tnull\t", "\t0,1,0,1,m,3,SD_0,\u4e94\u884c\u5c714\t",
            "\t1,0,1,0,m,4,SD_0_2,\u4e94\u884c\u5c715\t", "\tnull\t", "\tnull\t"},
            {"\tbigmap\t", "\t0,0,1,1,b,0,SD_1_1,\u4e94\u884c\u5c711\t", "\t1,0,1,1,m,1,SD_1_2,\u4e94\u884c\u5c712\t",
            "\t0,0,1,0,r,2,SD_1_0,\u4e94\u884c\u5c713\t", "\tnull\t", "\tnull\t"}},
            {{"\tbigmap\t", "\t0,0,1,1,b,0,SL_1_1,\u51cc\u4e91\u6e211\t", "\t0,0,1,1,m,1,SL_1_0,\u51cc\u4e91\u6e212\t",
            "\t0,1,1,1,m,2,SL_1,\u51cc\u4e91\u6e213\t", "\t0,0,1,0,r,3,SL_0_0,\u51cc\u4e91\u6e214\t"},
            {"\t0,1,0,1,m,7,SL_0_1,\u51cc\u4e91\u6e218\t", "\t0,0,1,1,m,6,SL_0,\u51cc\u4e91\u6e217\t",
            "\t0,0,1,1,m,5,SL_0_0,\u51cc\u4e91\u6e216\t", "\t1,0,1,0,m,4,SL_0_2,\u51cc\u4e91\u6e215\t", "\tnull\t"},
            {"\t1,0,0,1,m,8,SL_0_2,\u51cc\u4e91\u6e219\t", "\t0,0,1,0,e,9,SL_0_1,\u51cc\u4e91\u6e2110\t", "\tnull\t",
            "\tnull\t", "\tnull\t"}},
            {{"\tnull\t", "\tnull\t", "\tnull\t", "\tnull\t", "\tnull\t", "\t0,0,0,1,e,8,HS_0_1,\u9e92\u9e9f\u5c719\t",
            "\t0,1,1,0,m,7,HS_0_0,\u9e92\u9e9f\u5c718\t"},
            {"\tnull\t", "\tnull\t", "\tnull\t", "\t0,1,0,1,m,3,HS_0_1,\u9e92\u9e9f\u5c714\t",
            "\t0,0,1,1,m,4,HS_1,\u9e92\u9e9f\u5c715\t", "\t0,0,1,1,m,5,HS_1_1,\u9e92\u9e9f\u5c716\t",
            "\t1,0,1,0,m,6,HS_0_2,\u9e92\u9e9f\u5c717\t"},
            {"\tbigmap\t", "\t0,0,1,1,b,0,HS_1_0,\u9e92\u9e9f\u5c711\t", "\t0,0,1,1,m,1,HS_1,\u9e92\u9e9f\u5c712\t",
            "\t1,0,1,0,m,2,HS_1_2,\u9e92\u9e9f\u5c713\t", "\tnull\t", "\tnull\t", "\tnull\t"}},
            {{"\tbigmap\t", "\t0,0,1,1,b,0,DX_1_0,\u7384\u82f1\u6d1e1\t", "\t0,0,1,1,m,1,DX_1,\u7384\u82f1\u6d1e2\t",
            "\t0,1,1,0,m,2,DX_1_1,\u7384\u82f1\u6d1e3\t", "\tnull\t"},
            {"\tnull\t", "\tnull\t", "\tnull\t", "\t1,0,0,1,m,3,DX_0_2,\u7384\u82f1\u6d1e4\t",
            "\t0,1,1,0,m,4,DX_0,\u7384\u82f1\u6d1e5\t"},
            {"\tnull\t", "\tnull\t", "\t0,1,0,1,m,7,DX_0_0,\u7384\u82f1\u6d1e8\t",
            "\t0,0,1,1,m,6,DX_0_1,\u7384\u82f1\u6d1e7\t", "\t1,0,1,0,m,5,DX_1_2,\u7384\u82f1\u6d1e6\t"},
            {"\tnull\t", "\tnull\t", "\t1,0,0,1,m,8,DX_0_2,\u7384\u82f1\u6d1e9\t",
            "\t0,0,1,0,e,9,DX_0,\u7384\u82f1\u6d1e10\t", "\tnull\t"}},
            {{"\t0,0,0,1,b,0,ZC_1,\u957f\u5bff\u6751\t", "\tbigmap\t"}},
            {{"\t0,0,0,1,b,0,ZC_2,\u6c5f\u5dde\u57ce\t", "\tbigmap\t"}},
            {{"\t0,0,0,1,b,0,ZC_3,\u91d1\u5e73\u5e9c\t", "\tbigmap\t"}}};

    /**
     * 各关格子配置
     * 每 4 个一组：格子编号，随后 3 个值写入 eventTable
     */
    static int[][] eventData = {
        {
                0, 3003, 2602, -1,
                1, 3003, 2602, -1,
                2, 3003, 2603, -1,
                3, 3002, 2603, -1,
                4, 3002, 3204, -1,
                5, 3003, 3204, -1,
                6, 3003, 2503, -1,
                7, 3003, 2503, -1,
                8, 3002, 3103, 5701,
                9, 3002, 2501, 7001,
        },
        {
                0, 205, -1, -1,
                1, 205, -1, -1,
                2, 203, 103, -1,
                3, 203, 103, -1,
                4, 204, 4601, -1,
        },
        {
                0, 603, 402, -1,
                1, 602, 402, 502,
                2, 602, 402, 502,
                3, 302, 602, 502,
                4, 302, 602, 502,
                5, 4705, -1, -1,
        },
        {
                0, 302, 603, -1,
                1, 403, 503, -1,
                2, 603, 403, -1,
                3, 304, 601, -1,
                4, 402, 502, 602,
                5, 402, 504, -1,
                6, 401, 501, 4801,
        },
        {
                0, 803, 1103, -1,
                1, 803, 1003, -1,
                2, 803, 1103, -1,
                3, 805, -1, -1,
                4, 803, 1003, -1,
                5, 803, 1103, -1,
                6, 803, 1003, -1,
                7, 4903, -1, -1,
        },
        {
                0, 702, 1103, -1,
                1, 702, 1102, -1,
                2, 1103, 1003, -1,
                3, 1102, 1004, -1,
                4, 802, 1003, -1,
                5, 704, 1101, -1,
                6, 801, 1003, 1102,
                7, 802, 1002, 5001,
        },
        {
                0, 1502, 1604, -1,
                1, 1402, 1703, -1,
                2, 1603, 1702, -1,
                3, 1503, 1602, -1,
                4, 1503, 1703, -1,
                5, 5105, -1, -1,
        },
        {
                0, 1702, 1604, -1,
                1, 1202, 1702, 1602,
                2, 1202, 1602, 1702,
                3, 1703, 1603, -1,
                4, 1704, 1601, -1,
                5, 1602, 1303, -1,
                6, 1702, 1601, 5201,
        },
        {
                0, 1202, 1702, 1602,
                1, 1503, 1703, -1,
                2, 1403, 1503, -1,
                3, 1404, 1602, -1,
                4, 5301, -1, -1,
        },
        {
                0, 2002, 1802, -1,
                1, 2002, 1902, -1,
                2, 2002, 1802, -1,
                3, 2003, 2203, -1,
                4, 2303, 2203, -1,
                5, 2004, 2202, -1,
                6, 2303, 2203, -1,
                7, 5504, -1, -1,
        },
        {
                0, 2402, 2203, -1,
                1, 2403, 2203, -1,
                2, 1802, 2002, -1,
                3, 1803, 2203, -1,
                4, 1904, 2202, -1,
                5, 2402, 1801, 2202,
                6, 2402, 1803, 2201,
                7, 2403, 1803, -1,
                8, 2401, 1801, 5601,
        },
        {
                0, 2702, 2602, 3001,
                1, 2702, 2602, 3001,
                2, 3103, 3003, -1,
                3, 2704, 3002, -1,
                4, 3103, 3003, -1,
                5, 3103, 2803, -1,
                6, 3103, 2803, -1,
                7, 3103, 2803, -1,
                8, 3103, 2803, -1,
                9, 3102, 2801, 5801,
        },
        {
                0, 3203, 3002, -1,
                1, 3203, 3002, -1,
                2, 2502, 3002, 2701,
                3, 2502, 3002, 2701,
                4, 2802, 3002, 2701,
                5, 2504, -1, -1,
                6, 2802, 3002, 2701,
                7, 2804, 2602, 2701,
                8, 2804, 2602, 2701,
                9, 2802, 2601, 5901,
        },
        {
                0, 2903, 2702, 3001,
                1, 2903, 2702, 3001,
                2, 2602, 2903, -1,
                3, 2604, 3002, -1,
                4, 2602, 2903, 3001,
                5, 3203, 3003, -1,
                6, 3203, 2502, -1,
                7, 3203, 2502, 3001,
                8, 3202, 3001, 6001,
        },
        {
                0, 3302, 3502, 3702,
                1, 3302, 3502, 3702,
                2, 3302, 3502, 3702,
                3, 3404, 3701, -1,
                4, 3703, 3802, 6301,
                5, 3803, 3703, -1,
                6, 3504, 3702, -1,
                7, 3802, 3701, 6201,
                8, 3603, 3402, 3701,
                9, 3602, 3401, 6301,
                10, 3703, 3803, -1,
                11, 3903, 3303, -1,
                12, 3504, 3702, -1,
                13, 3902, 3701, 6401,
                14, 3902, 3602, 6501,
        },
        {
                0, 4002, 4502, 4402,
                1, 4002, 4502, 4402,
                2, 4302, 4502, 4202,
                3, 4302, 4502, 4202,
                4, 4102, 4202, 4402,
                5, 4102, 4202, 4402,
                6, 4102, 4202, 4402,
                7, 4302, 4401, 6801,
        },
        {
                0, 4302, 4502, 4202,
                1, 4302, 4502, 4202,
                2, 4032, 4502, 4202,
                3, 4002, 4502, 4402,
                4, 4002, 4502, 4402,
                5, 4002, 4502, 4402,
                6, 4102, 4202, 4402,
                7, 4102, 4202, 4402,
                8, 4102, 4202, 4402,
                9, 4302, 4402, 6601,
        },
        {
                0, 4102, 4202, 4402,
                1, 4102, 4202, 4402,
                2, 4102, 4202, 4402,
                3, 4032, 4502, 4202,
                4, 4032, 4502, 4202,
                5, 4032, 4502, 4202,
                6, 4002, 4502, 4402,
                7, 4002, 4502, 4402,
                8, 4503, 4402, 6701,
        },
        {
                0, 4302, 4202, 4502,
                1, 4302, 4202, 4502,
                2, 4302, 4202, 4502,
                3, 4102, 4202, 4402,
                4, 4102, 4202, 4402,
                5, 4102, 4202, 4402,
                6, 4002, 4502, 4402,
                7, 4002, 4502, 4402,
                8, 4002, 4502, 4402,
                9, 4303, 4502, 6901,
        },
        {0, 100, -1, -1, 1, 1, 100, -1, -1, 1},
        {0, 100, -1, -1, 1, 1, 100, -1, -1, 1},
        {0, 100, -1, -1, 1, 1, 100, -1, -1, 1},
    };

    /** 各关地图信息：名称、建议等级、建议武器、提示 */
    static String[][] levelText = {{"\t\u65b9\u5bf8\u5c710\t", "\t90\t", "\t\u4e7e\u5764\u65e0\u53cc\u68d2\t",
                "\t\u524d\u65b9\u4f1a\u9047\u89c1\u5934\u76ee\uff0c\u53ea\u6709\u6d88\u706d\u5934\u76ee\u624d\u80fd\u8fd4\u56de\t"},
                {"\t\u53cc\u53c9\u5cad1\t", "\t8\t", "\t1\u7ea7\u7cbe\u94c1\u68cd\t",
                "\t\u524d\u65b9\u4f1a\u9047\u89c1\u5934\u76ee\uff0c\u53ea\u6709\u6d88\u706d\u5934\u76ee\u624d\u80fd\u8fd4\u56de\t"},
                {"\t\u9ed1\u98ce\u5c712\t", "\t15\t", "\t1\u7ea7\u9752\u5149\u68cd\t",
                "\t\u524d\u65b9\u4e3a\u5371\u9669\u533a\u57df\uff0c\u6d88\u706d\u6240\u6709\u654c\u4eba\u624d\u80fd\u8fd4\u56de\t"},
                {"\t\u9ec4\u98ce\u6d1e3\t", "\t18\t", "\t3\u7ea7\u9752\u5149\u68cd\t",
                "\t\u524d\u65b9\u4f1a\u9047\u89c1\u5934\u76ee\uff0c\u53ea\u6709\u6d88\u706d\u5934\u76ee\u624d\u80fd\u8fd4\u56de\t"},
                {"\t\u9df9\u6101\u6da74\t", "\t25\t", "\t1\u7ea7\u73b2\u73d1\u7389\u68d2\t",
                "\t\u524d\u65b9\u4e3a\u5371\u9669\u533a\u57df\uff0c\u6d88\u706d\u6240\u6709\u654c\u4eba\u624d\u80fd\u8fd4\u56de\t"},
                {"\t\u7435\u7436\u6d1e5\t", "\t28\t", "\t3\u7ea7\u73b2\u73d1\u7389\u68d2\t",
                "\t\u524d\u65b9\u4f1a\u9047\u89c1\u5934\u76ee\uff0c\u53ea\u6709\u6d88\u706d\u5934\u76ee\u624d\u80fd\u8fd4\u56de\t"},
                {"\t\u706b\u4e91\u6d1e6\t", "\t34\t", "\t1\u7ea7\u8f89\u9f99\u5723\u68d2\t",
                "\t\u524d\u65b9\u4e3a\u5371\u9669\u533a\u57df\uff0c\u6d88\u706d\u6240\u6709\u654c\u4eba\u624d\u80fd\u8fd4\u56de\t"},
                {"\t\u79ef\u96f7\u5c717\t", "\t38\t", "\t3\u7ea7\u8f89\u9f99\u5723\u68d2\t",
                "\t\u524d\u65b9\u4f1a\u9047\u89c1\u5934\u76ee\uff0c\u53ea\u6709\u6d88\u706d\u5934\u76ee\u624d\u80fd\u8fd4\u56de\t"},
                {"\t\u5929\u5ead8\t", "\t38\t", "\t3\u7ea7\u8f89\u9f99\u5723\u68d2\t",
                "\t\u524d\u65b9\u4e3a\u5371\u9669\u533a\u57df\uff0c\u6d88\u706d\u6240\u6709\u654c\u4eba\u624d\u80fd\u8fd4\u56de\t"},
                {"\t\u67f3\u6797\u57619\t", "\t44\t", "\t1\u7ea7\u6df7\u5929\u706d\u9b54\u68d2\t",
                "\t\u524d\u65b9\u4e3a\u5371\u9669\u533a\u57df\uff0c\u6d88\u706d\u6240\u6709\u654c\u4eba\u624d\u80fd\u8fd4\u56de\t"},
                {"\t\u7d2b\u4e91\u5c7110\t", "\t48\t", "\t3\u7ea7\u6df7\u5929\u706d\u9b54\u68d2\t",
                "\t\u524d\u65b9\u4f1a\u9047\u89c1\u5934\u76ee\uff0c\u53ea\u6709\u6d88\u706d\u5934\u76ee\u624d\u80fd\u8fd4\u56de\t"},
                {"\t\u72ee\u9a7c\u5cad11\t", "\t54\t", "\t1\u7ea7\u4e7e\u5764\u65e0\u53cc\u68d2\t",
                "\t\u524d\u65b9\u4f1a\u9047\u89c1\u5934\u76ee\uff0c\u53ea\u6709\u6d88\u706d\u5934\u76ee\u624d\u80fd\u8fd4\u56de\t"},
                {"\t\u76d8\u4e1d\u6d1e12\t", "\t58\t", "\t3\u7ea7\u4e7e\u5764\u65e0\u53cc\u68d2\t",
                "\t\u524d\u65b9\u4f1a\u9047\u89c1\u5934\u76ee\uff0c\u53ea\u6709\u6d88\u706d\u5934\u76ee\u624d\u80fd\u8fd4\u56de\t"},
                {"\t\u706b\u7130\u5c7113\t", "\t64\t", "\t3\u7ea7\u771f\u5982\u610f\u68d2\t",
                "\t\u524d\u65b9\u4f1a\u9047\u89c1\u5934\u76ee\uff0c\u53ea\u6709\u6d88\u706d\u5934\u76ee\u624d\u80fd\u8fd4\u56de\t"},
                {"\t\u5929\u5ead14\t", "\t68\t", "\t3\u7ea7\u9f50\u5929\u964d\u9f99\u68d2\t",
                "\t\u524d\u65b9\u4f1a\u9047\u89c1\u5934\u76ee\uff0c\u53ea\u6709\u6d88\u706d\u5934\u76ee\u624d\u80fd\u8fd4\u56de\t"},
                {"\t\u4e94\u884c\u5c7115\t", "\t80\t", "\t3\u7ea7\u9f50\u5929\u964d\u9f99\u68d2\t",
                "\t\u524d\u65b9\u4f1a\u9047\u89c1\u5934\u76ee\uff0c\u53ea\u6709\u6d88\u706d\u5934\u76ee\u624d\u80fd\u8fd4\u56de\t"},
                {"\t\u51cc\u4e91\u6e2116\t", "\t80\t", "\t3\u7ea7\u9f50\u5929\u964d\u9f99\u68d2\t",
                "\t\u524d\u65b9\u4f1a\u9047\u89c1\u5934\u76ee\uff0c\u53ea\u6709\u6d88\u706d\u5934\u76ee\u624d\u80fd\u8fd4\u56de\t"},
                {"\t\u9e92\u9e9f\u5c7117\t", "\t80\t", "\t3\u7ea7\u9f50\u5929\u964d\u9f99\u68d2\t",
                "\t\u524d\u65b9\u4f1a\u9047\u89c1\u5934\u76ee\uff0c\u53ea\u6709\u6d88\u706d\u5934\u76ee\u624d\u80fd\u8fd4\u56de\t"},
                {"\t\u7384\u82f1\u6d1e18\t", "\t80\t", "\t3\u7ea7\u9f50\u5929\u964d\u9f99\u68d2\t",
                "\t\u524d\u65b9\u4f1a\u9047\u89c1\u5934\u76ee\uff0c\u53ea\u6709\u6d88\u706d\u5934\u76ee\u624d\u80fd\u8fd4\u56de\t"}};

    /**
     * Holds 22 names, one for each top-level index of tileTable, so the same level value can index
     * both arrays.
     */
    public static String[] regionNames = {"\u65b9\u5bf8\u5c71", "\u53cc\u53c9\u5cad", "\u9ed1\u98ce\u5c71", "\u9ec4\u98ce\u6d1e",
                "\u9df9\u6101\u6da7", "\u7435\u7436\u6d1e", "\u706b\u4e91\u6d1e", "\u79ef\u96f7\u5c71", "\u5929\u5ead",
                "\u67f3\u6797\u5761", "\u7d2b\u4e91\u5c71", "\u72ee\u9a7c\u5cad", "\u76d8\u4e1d\u6d1e",
                "\u706b\u7130\u5c71", "\u5929\u5ead", "\u4e94\u884c\u5c71", "\u51cc\u4e91\u6e21", "\u9e92\u9e9f\u5c71",
                "\u7384\u82f1\u6d1e", "\u957f\u5bff\u6751", "\u6c5f\u5dde\u57ce", "\u91d1\u5e73\u5e9c"};

    // 查看相邻格子，不移动当前位置
    public static void peekNeighbor(int direction) {
        // Works on copies of the cursor, so row, col, prev and currentCell are left untouched.
        int r = row;
        int c = col;
        // Same direction mapping as moveTo. Any other value leaves r and c as they are, so
        // neighborCell becomes the cell under the cursor.
        switch (direction) {
            case 0: r = r + 1; break;
            case 1: r = r - 1; break;
            case 2: c = c - 1; break;
            case 3: c = c + 1; break;
        }
        // No bounds check. Peeking past an edge, for example direction 1 from row 0, throws
        // ArrayIndexOutOfBoundsException. Worked case: from row 1, col 3, direction 1 reads
        // cells[0][3].
        neighborCell = cells[r][c];
    }

    /**
     * Removes every tab character, not only those at the ends. So "\tnull\t" becomes "null", and
     * an entry like "\t0,0,1,0,m,7,TT_0_0,...\t" reaches StageConfig with no tabs at all. An empty
     * string comes back empty.
     */
    private static String stripTabs(String s) {
        char[] chars = s.toCharArray();
        // Characters are appended one at a time, and the buffer's content becomes the result.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] != '\t') {
                sb.append(chars[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Switches to level lvl, rebuilds cells from tileTable, places the cursor on the cell whose
     * cellType is 0, then loads that cell's event values. lvl must be a valid index into tileTable
     * and eventData.
     */
    public static void loadLevel(int lvl) {
        // The new level is stored before any parsing. If building the grid throws, later calls
        // still index tileTable, eventData and levelText with the new value.
        level = lvl;
        // The column count comes from row 0 only. A later row in the same level that was longer
        // would throw when its extra entries are assigned, and a shorter one leaves null slots at
        // the end of its row. Worked case: level 0 has one row of ten entries, so cells is 1 by
        // 10.
        cells = new StageConfig[tileTable[level].length][tileTable[level][0].length];
        for (int i = 0; i < tileTable[level].length; i++) {
            for (int j = 0; j < tileTable[level][i].length; j++) {
                // Only the literal "null" is skipped once tabs are removed. Every other entry,
                // including "bigmap", is parsed into a StageConfig.
                if (!stripTabs(tileTable[level][i][j]).equals("null")) {
                    // The entry is stripped a second time here, because the stripped copy from the
                    // test above is not kept.
                    cells[i][j] = new StageConfig(stripTabs(tileTable[level][i][j]));
                    // If more than one cell has cellType 0, the last one in row-major order
                    // becomes the start. If none has it, row, col, prev and currentCell keep the
                    // values they had before this call.
                    if (cells[i][j].cellType == 0) {
                        row = i;
                        col = j;
                        // Previous is set equal to current so no position from the earlier level
                        // survives as the previous one.
                        prevRow = row;
                        prevCol = col;
                        currentCell = cells[i][j];
                    }
                }
            }
        }
        // Lookup runs against currentCell, so it must be non-null here. If no cell in the level
        // had cellType 0, that means a cell left over from an earlier load, or null on the first
        // load.
        for (int idx = 0; idx < eventData[level].length; idx += 4) {
            // eventData is read in groups of four: a code, then three values. The first group
            // whose code equals the cell's code wins. With no match, eventTable keeps
            // whatever the previous lookup stored.
            if (eventData[level][idx] == currentCell.code) {
                // Worked case: on level 1, a code of 2 matches the group at idx 8. eventTable
                // becomes {203, 103, -1}.
                eventTable[0] = eventData[level][idx + 1];
                // The three values are copied in order from the slots right after the matching
                // code, so eventTable[i] is eventData[level][idx + 1 + i].
                eventTable[1] = eventData[level][idx + 2];
                eventTable[2] = eventData[level][idx + 3];
                // Returning on the first match keeps any later group with the same code from
                // overwriting these values.
                return;
            }
        }
    }

    /**
     * Three shared slots. They start as zeros and are overwritten by each successful lookup in
     * loadLevel, moveTo, applyCellEvent or findCellByCode. A -1 from eventData is copied as-is.
     * Whatever reads eventTable sees the values from the most recent match, which may belong to an
     * earlier cell if the latest lookup found nothing.
     */
    public static int[] eventTable = new int[3];

    /**
     * Steps the cursor one cell and refreshes eventTable for the new cell.
     */
    public static void moveTo(int direction) {
        // The old position is saved before the switch changes it, so prevRow/prevCol hold the cell
        // just left. Worked case: at row 2, col 1, direction 3 leaves prev at (2,1) and the cursor
        // at (2,2).
        prevRow = row;
        prevCol = col;
        // A direction outside 0 to 3 changes nothing. Even then, prev is overwritten and the event
        // lookup runs again for the same cell.
        switch (direction) {
            case 0: row = row + 1; break;
            case 1: row = row - 1; break;
            case 2: col = col - 1; break;
            case 3: col = col + 1; break;
        }
        // The target must lie inside the grid and be non-null. A null slot makes the code
        // read below throw NullPointerException.
        currentCell = cells[row][col];
        // A code missing from eventData[level] leaves eventTable unchanged. currentCell has still
        // moved, so the two can then disagree.
        for (int idx = 0; idx < eventData[level].length; idx += 4) {
            if (eventData[level][idx] == currentCell.code) {
                eventTable[0] = eventData[level][idx + 1];
                eventTable[1] = eventData[level][idx + 2];
                eventTable[2] = eventData[level][idx + 3];
                return;
            }
        }
    }

    /**
     * Returns the fourth field of levelText[level] with tabs removed. level must also be a valid
     * row of levelText, which has fewer rows than tileTable.
     */
    public static String getLevelHint() {
        // Index 3 is the last of the four fields in each levelText row.
        return stripTabs(levelText[level][3]);
    }

    /**
     * Builds one display string from fields 1 and 2 of levelText[level]. Each is stripped of tabs
     * and placed between fixed literal pieces.
     */
    public static String getRecommendation() {
        // Only fields 1 and 2 are read here. Field 0 is not used by this method, and field 3
        // belongs to getLevelHint.
        return "\u5efa\u8bae\u7b49\u7ea7R" + stripTabs(levelText[level][1]) + "D\uff0c\u5efa\u8bae\u6b66\u5668R" + stripTabs(levelText[level][2]);
    }

    /**
     * Re-reads currentCell from row/col before the lookup. Because row and col are public, a
     * caller can set them directly and then use this method to bring currentCell and eventTable
     * back in line.
     */
    public static void applyCellEvent() {
        // A null slot at row/col makes the code read below throw NullPointerException, and
        // out-of-range indices throw before that.
        currentCell = cells[row][col];
        // The lookup here is the same four-value group scan as in moveTo, and a missing code
        // likewise leaves eventTable as it was.
        for (int idx = 0; idx < eventData[level].length; idx += 4) {
            if (eventData[level][idx] == currentCell.code) {
                eventTable[0] = eventData[level][idx + 1];
                eventTable[1] = eventData[level][idx + 2];
                eventTable[2] = eventData[level][idx + 3];
                return;
            }
        }
    }

    /**
     * Moves the cursor to a cell whose code equals targetCode, then loads its event values.
     */
    public static void findCellByCode(int targetCode) {
        // break below exits only the inner loop, so the outer loop goes on to later rows. The
        // cursor ends on the first match in the last row that contains one. Worked case: if rows 0
        // and 2 both hold code 3, the cursor ends in row 2.
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                // Null slots are skipped, so "null" entries never match, and so are the "bigmap"
                // slots, whose code is left at 0, the code of a level's start cell.
                if (cells[i][j] != null && cells[i][j].cellType != 500 && cells[i][j].code == targetCode) {
                    row = i;
                    col = j;
                    // As in loadLevel, the previous position is set equal to the found one, not to
                    // where the cursor was before.
                    prevRow = row;
                    prevCol = col;
                    currentCell = cells[row][col];
                    // Stops scanning the current row only. Later rows are still searched and can
                    // move the cursor again.
                    break;
                }
            }
        }
        // This runs whether or not a match was found. With no match, row, col and prev keep their
        // old values, and the lookup below runs for the cell already under the cursor.
        currentCell = cells[row][col];
        // The same four-value group lookup as in moveTo, keyed on the code of the cell now at
        // row/col.
        for (int idx = 0; idx < eventData[level].length; idx += 4) {
            // This compares against the code of the cell that was found, not targetCode, though
            // the two are equal whenever a match was made.
            if (eventData[level][idx] == currentCell.code) {
                eventTable[0] = eventData[level][idx + 1];
                eventTable[1] = eventData[level][idx + 2];
                eventTable[2] = eventData[level][idx + 3];
                // Stops at the first group with the matching code, the same as every other lookup
                // in this class.
                return;
            }
        }
    }

}
