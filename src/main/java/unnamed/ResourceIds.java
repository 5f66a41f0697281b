/*
 * Keeps the image ids and the name of their table as plain public fields that a subclass's load()
 * assigns. The class itself does no lookup or range checking, so an id is only as good as the
 * value load() writes into it.
 */
package unnamed;

/**
 * Image ids: the byte offset of an entry in the image table named by tableResource. A subclass
 * fills in the offsets in load(). Which offset is which picture is not recorded here, so a
 * named id that load() leaves alone stays 0, the table's first entry.
 */
public abstract class ResourceIds {
    /**
     * Names the resource that holds the image table. It stays null until a subclass sets it,
     * because Java gives an object field no other default.
     */
    public String tableResource;
    /**
     * These 74 numbered slots hold offsets that have no name. Each is an int field, so any slot
     * that load() never writes reads as 0.
     */
    public int offset1, offset2, offset3, offset4, offset5, offset6, offset7, offset8, offset9,
            offset10, offset11, offset12, offset13, offset14, offset15, offset16, offset17,
            offset18, offset19, offset20, offset21, offset22, offset23, offset24, offset25,
            offset26, offset27, offset28, offset29, offset30, offset31, offset32, offset33,
            offset34, offset35, offset36, offset37, offset38, offset39, offset40, offset41,
            offset42, offset43, offset44, offset45, offset46, offset47, offset48, offset49,
            offset50, offset51, offset52, offset53, offset54, offset55, offset56, offset57,
            offset58, offset59, offset60, offset61, offset62, offset63, offset64, offset65,
            offset66, offset67, offset68, offset69, offset70, offset71, offset72, offset73,
            offset74;
    /**
     * The named ids are ordinary mutable fields. load() may give two names the same offset, and
     * nothing stops a later write from changing one of them.
     */
    public int RESOURCE_FAVORITES_ICON, RESOURCE_UNFAVORITES_ICON, arrowDown, arrowUp,
            backgroundImage, bannerImage, bannerLeftImage, bannerRightImage, barImageId,
            baseImageId, bgImageId, choiceIcon1, choiceIcon2, choiceIcon3, choiceIcon4,
            choiceIcon5, choiceIcon6, choiceIconSelected1, choiceIconSelected2,
            choiceIconSelected3, choiceIconSelected4, choiceIconSelected5, choiceIconSelected6,
            contentPatternImage, cornerButton, counterImage, dotLarge, dotSmall, downArrow,
            downArrowId, edgeFillImage, edgeLeftImage, edgeRightImage, feetLarge, feetSmall,
            fifthArrow, fifthIcon, firstArrow, firstIcon, fourthArrow, fourthIcon, frameBottom,
            frameBottomLeft, frameBottomRight, frameLeft, frameRight, frameTop, frameTopLeft,
            frameTopRight, iconId, imageId1, imageId2, imageId28, imageId3, imageId4, imageId6,
            imageId7, imageId8, imageId9, kmLarge, kmSmall, mapBanner, meterLarge, meterSmall,
            mileLarge, mileSmall, nextArrow, primaryImage0, primaryImage1, primaryImage2,
            primaryImage3, primaryImage4, primaryImage5, primaryImage6, primaryImage7,
            primaryImage8, primaryImage9, rightArrow, scrollDownArrow, scrollUpArrow, secondArrow,
            secondIcon, secondaryImage0, secondaryImage1, secondaryImage2, secondaryImage3,
            secondaryImage4, secondaryImage5, secondaryImage6, secondaryImage7, secondaryImage8,
            secondaryImage9, softKeyImage, splash, stripEndImage, stripImage, thirdArrow,
            thirdIcon, tileImageId, titleBarImage, trackImageId, upArrow, upArrowId;

    /**
     * This must run before any id is read, since until then every id holds 0 and tableResource is
     * null. It returns nothing, so it cannot report a failure.
     */
    public abstract void load();
}
