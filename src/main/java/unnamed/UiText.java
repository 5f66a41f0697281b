/*
 * Fixed Chinese interface strings read by position: button and soft-key labels, navigation panel
 * labels and eight compass directions. Callers index these arrays, so inserting or reordering
 * entries shifts every later index.
 */
package unnamed;

public final class UiText
{
  public static final String[] buttonLabels = { "确定", "屏幕", "返回", "取消", "确定", "帮助", "停止", "退出", "项", "选项", "无GPS", 
  
    "预览", "重试", "导航", "上", "下", "更改", "下一个", "是", "否", "标记", "删除", "数字", "字母", "移动图", "查看图", "首页", "确定", 
    

    "导航", "2维图", "3维图", "确定", "保存", "忽略", "拨号", "提交", "关闭", "", 
    "", "继续", "购买", "避开", "接受", 
    "返回", "选项", "   ", "包月", "按次", "退订", 
    "取消", "确认", "是", "否" };
  





  public static final String[] navLabels = { "距离", "转弯", "下一道路", "目标: ", "距离: ", "时间: ", "没有路线信息", "载入中" };
  







  /**
   * Ordered clockwise from north, one entry for each 45 degrees.
   */
  public static final String[] compassLabels = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };
}
