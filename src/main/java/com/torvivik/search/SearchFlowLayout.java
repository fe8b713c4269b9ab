/*
 * Flow layout for grouped search records. setLineCount must be called first to allocate a fixed
 * grid of rows: one header row plus MAX_ROWS result rows per section. onMeasure walks the children
 * in order and reads each child's SearchRecord tag. A header (type 0) starts a new section, and
 * result labels wrap into that section's rows until the rows are full. Overflow children are put
 * in no row. onLayout then places the rows from top to bottom, taking each row's height from
 * lineHeights.
 */
package com.torvivik.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.torvivik.search.model.SearchRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * FlowLayout的搜索结果布局
 * <p>
 *   子View的tag中存放对应的SearchRecord。
 */
public class SearchFlowLayout extends ViewGroup {
    /**
     * 每个类型的搜索结果（标题+结果）最大展示行数。
     */
    private static final int MAX_ROWS = 3;

    /**
     * 存储所有的View，按行记录
     */
    private List<List<View>> lines;
    /**
     * 记录每一行的行高
     */
    private int[] lineHeights;

    /**
     * Total grid rows, i.e. sections times (MAX_ROWS + 1).
     */
    private int lineCount = 0;

    public SearchFlowLayout(Context context) {
        this(context, null);
    }

    public SearchFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * 初始化，每个分组占 1 行标题 + MAX_ROWS 行结果
     */
    public void setLineCount(int resultSectionCount) {
        // E.g. 2 sections give 8 rows: rows 0 to 3 belong to the first section, with row 0 as its
        // header, and rows 4 to 7 belong to the second.
        lineCount = resultSectionCount * (MAX_ROWS + 1);
        lines = new ArrayList<>(lineCount);
        lineHeights = new int[lineCount];

        clearLines();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The view reports the full spec width and height whatever the spec mode; the content
        // height is not used.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // 重置行数据
        clearLines();

        // 当前占用的行宽
        int lineWidth = 0;
        // 当前行高
        int lineHeight = 0;
        // 当前分组内的结果行序号
        int resultSectionIndex = 0;
        // 是否满行，即已经占用3行
        boolean fullLine = false;
        // 当前分组序号，从0开始
        int rowIndex = -1;

        // The rows are rebuilt on every measure pass.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Every child needs a SearchRecord tag, and a header must come before any result,
            // because rowIndex starts at -1 and the row index would otherwise be negative.
            SearchRecord record = (SearchRecord) child.getTag();
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;

            if (record.type == 0) {
                // Header.
                rowIndex++;
                lines.get(rowIndex * (MAX_ROWS + 1)).add(child);
                lineHeights[rowIndex * (MAX_ROWS + 1)] = Math.max(lineHeight, childHeight);
                // Resetting here makes the section's first label start at result row 0, which is
                // grid row rowIndex * 4 + 1.
                lineWidth = 0;
                lineHeight = 0;
                resultSectionIndex = 0;
                // 换行重置fullLine
                fullLine = false;
                continue;
            }

            // Children after a full section are measured but placed in no row, so onLayout never
            // positions them.
            if (fullLine) {
                // case 1：当前行已满
                continue;
            }
            // A child wider than the whole row gets a row to itself; lineWidth stays 0, so the
            // next child starts on the following row.
            if (lineWidth == 0 && childWidth > widthSize) {
                // case 2：当前为空行，但是View长度大于一行
                lineHeight = Math.max(lineHeight, childHeight);
                lineHeights[rowIndex * (MAX_ROWS + 1) + resultSectionIndex + 1] = lineHeight;
                lines.get(rowIndex * (MAX_ROWS + 1) + resultSectionIndex + 1).add(child);
                resultSectionIndex++;
                // 太冗长势必充满
                if (resultSectionIndex >= (MAX_ROWS)) {
                    fullLine = true;
                }
            } else {
                // E.g. width 1000 with labels 400, 400 and 300: the first two share result row 0
                // (lineWidth 800), and the third wraps to row 1. A label that would open a fourth
                // row is dropped, along with every later label in that section.
                if (lineWidth + childWidth > widthSize) {
                    // 换行
                    resultSectionIndex++;
                    // 检查满行
                    if (resultSectionIndex >= (MAX_ROWS)) {
                        lineWidth = 0;
                        fullLine = true;
                        continue;
                    }
                    lineWidth = 0;
                }
                lineWidth += childWidth;
                // lineHeight is reset only at a header, so each recorded row height is the tallest
                // child seen so far in the section.
                lineHeight = Math.max(lineHeight, childHeight);
                lineHeights[rowIndex * (MAX_ROWS + 1) + resultSectionIndex + 1] = lineHeight;
                lines.get(rowIndex * (MAX_ROWS + 1) + resultSectionIndex + 1).add(child);
            }
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean firstLayout, int l, int t, int r, int b) {
        int left;
        int top = 0;
        // Rows are laid out in grid order; unused rows keep height 0 and take no vertical space.
        for (int row = 0; row < lineCount; row++) {
            // 布局各行的view
            left = 0;
            List<View> lineForViews = lines.get(row);
            int measuredHeight = lineHeights[row];
            for (int col = 0; col < lineForViews.size(); col++) {
                View subView = lineForViews.get(col);
                // A GONE child is skipped and takes no horizontal space.
                if (subView.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams layoutParams = (MarginLayoutParams) subView.getLayoutParams();
                int subViewLeft = left + layoutParams.leftMargin;
                int subViewTop = top + layoutParams.topMargin;
                int width = subView.getMeasuredWidth();
                int height = subView.getMeasuredHeight();
                int subViewRight = subViewLeft + width;
                int subViewBottom = subViewTop + height;

                // The right edge is clamped, so an over-wide child is cut at the view width minus
                // its right margin.
                if (subViewRight + layoutParams.rightMargin > getWidth()) {
                    subViewRight = getWidth() - layoutParams.rightMargin;
                }

                subView.layout(subViewLeft, subViewTop, subViewRight, subViewBottom);
                // Advancing by the width plus both margins matches childWidth in onMeasure.
                left += width + layoutParams.rightMargin + layoutParams.leftMargin;
            }
            top += measuredHeight;
        }
    }


    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Inflated children get MarginLayoutParams, which onMeasure and onLayout cast their params
        // to.
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * 重置各行数据
     */
    private void clearLines() {
        // Requires setLineCount to have run, since lines is null before that; a fresh empty list
        // is added for each of the lineCount rows.
        lines.clear();
        for (int i = 0; i < lineCount; i++) {
            lines.add(new ArrayList<>());
            lineHeights[i] = 0;
        }
    }

    /**
     * 清除View
     */
    public void clearViews() {
        int count = getChildCount();
        View childView;
        // Each header's and label's listener is dropped before removal, so removed views no longer
        // reach the callbacks.
        for (int i = 0; i < count; i++) {
            childView = getChildAt(i);
            if (childView instanceof SearchFlowHeader) {
                ((SearchFlowHeader) childView).release();
            } else if (childView instanceof SearchFlowLabel) {
                ((SearchFlowLabel) childView).removeListener();
            }
        }
        removeAllViews();
    }
}
