package unnamed;

/**
 * Resource offsets within /1.bin.
 */
public final class DefaultImageIds extends ResourceIds {
    
    public final void load() {        
        

        // Offsets rise strictly, and every gap is a multiple of 14 (70 = 5 × 14, 84 − 70 = 14).
        // Resizing one resource moves every later offset.
        tableResource = "/1.bin";
        // The table starts at the first byte of /1.bin.
        offset1 = 0;
        offset2 = 70;
        offset3 = 84;
        offset4 = 126;
        offset5 = 140;
        offset6 = 168;
        offset7 = 196;
        offset8 = 210;
        offset9 = 238;
        offset10 = 252;
        offset11 = 280;
        offset12 = 308;
        offset13 = 322;
        offset14 = 406;
        offset15 = 420;
        offset16 = 448;
        offset17 = 546;
        offset18 = 560;
        offset19 = 574;
        offset20 = 588;
        offset21 = 602;
        offset22 = 616;
        offset23 = 672;
        offset24 = 686;
        offset25 = 700;
        offset26 = 714;
        offset27 = 728;
        offset28 = 742;
        offset29 = 770;
        offset30 = 784;
        offset31 = 798;
        offset32 = 840;
        offset33 = 868;
        offset34 = 896;
        offset35 = 924;
        offset36 = 952;
        offset37 = 966;
        offset38 = 980;
        offset39 = 1008;
        offset40 = 1022;
        offset41 = 1064;
        offset42 = 1092;
        offset43 = 1106;
        offset44 = 1120;
        offset45 = 1134;
        offset46 = 1176;
        offset47 = 1190;
        offset48 = 1218;
        offset49 = 1260;
        offset50 = 1316;
        offset51 = 1330;
        offset52 = 1344;
        offset53 = 1358;
        offset54 = 1372;
        offset55 = 1400;
        offset56 = 1414;
        offset57 = 1428;
        offset58 = 1456;
        offset59 = 1470;
        offset60 = 1526;
        offset61 = 1582;
        offset62 = 1596;
        offset63 = 1624;
        offset64 = 1638;
        offset65 = 1652;
        offset66 = 1694;
        offset67 = 1708;
        offset68 = 1722;
        offset69 = 1778;
        offset70 = 1792;
        offset71 = 1806;
        offset72 = 1820;
        offset73 = 1834;
        offset74 = 1848;
        // Which offset is which picture is not known. The two images whose fill and size the layout
        // needs get placeholder entries of their own after the table's: the focused menu item's
        // tile (a flat highlight fill under its white label) and the banner that sets a
        // three-line row's height.
        tileImageId = 1862;
        // Both ids keep the spacing of 14 after the last table offset 1848: 1848 + 14 = 1862 for
        // tileImageId, and 1862 + 14 = 1876 here.
        bannerImage = 1876;
    }

}
