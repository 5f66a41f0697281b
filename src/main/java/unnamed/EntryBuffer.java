/*
 * Keeps five FixRecord entries in the inherited items array and edits them in place. The offset
 * and index callbacks copy one coordinate pair or one speed into every entry, and getRecent
 * restamps the entries before the parent builds its result.
 */
package unnamed;

import java.util.Vector;

/**
 * 固定的5个记录项，继承自OffsetItemSource
 */
public final class EntryBuffer extends OffsetItemSource {

    /**
     * 构造函数
     * 创建5个记录项并设置来源
     */
    public EntryBuffer() {
        int index = 0;
        for(index = 0; index < 5; ++index) {
            this.items[index] = new FixRecord(System.currentTimeMillis() / 10L, 0, 0, 0, 0, 0, 15, true);
            this.items[index].source = 5;
        }
    }

    /**
     * 获取记录
     * 先按当前时间刷新各项时间戳，再调用父类方法
     */
    public final Vector getRecent(int limit) {
        int index = 0;
        for(index = 0; index < 5; ++index) {
            // Times are in hundredths of a second. Entry 0 gets now minus 500 (5 s ago) and entry
            // 4 gets now minus 100 (1 s ago), so later entries are newer.
            this.items[index].fixTime = System.currentTimeMillis() / 10L - (long)((5 - index) * 100);
        }
        return super.getRecent(limit);
    }

    /**
     * 偏移量变化回调
     * 为所有记录项设置两个坐标值
     */
    public final void onOffsetChanged(int lat, int lon) {
        for(int index = 0; index < 5; ++index) {
            this.items[index].lat = lat;
            this.items[index].lon = lon;
        }
    }

    /**
     * 索引变化回调
     * 为所有记录项设置速度值
     */
    public final void onIndexChanged(int speed) {
        int index = 0;
        for(index = 0; index < 5; ++index) {
            this.items[index].speed = speed;
        }
    }

}
