package com.talraro.huixue.japan.ui.circle.posts.list;

/** How a {@link PostsListView} shows and pages its posts. */
public class PostsListConfig {
    /**
     * Only a tap opening details is on by default. Paging and pull-refresh take effect at the next
     * loadData, refresh or setPostsBean; the other flags take effect when rows next bind.
     */
    private boolean showFullContent;
    private boolean openDetailsOnClick = true;
    private boolean showAllImages;
    private boolean detailsMode;
    private boolean loadMoreEnabled;
    private boolean pullRefreshEnabled;
    private boolean ownerMode;

    /** The whole text rather than its first lines. */
    public boolean isShowFullContent() { return showFullContent; }
    public void setShowFullContent(boolean showFullContent) { this.showFullContent = showFullContent; }

    /** A tap on a post opens its details; otherwise the tap is handed to the listener. */
    public boolean isOpenDetailsOnClick() { return openDetailsOnClick; }
    public void setOpenDetailsOnClick(boolean openDetailsOnClick) { this.openDetailsOnClick = openDetailsOnClick; }

    /** Every picture rather than the first three. */
    public boolean isShowAllImages() { return showAllImages; }
    public void setShowAllImages(boolean showAllImages) { this.showAllImages = showAllImages; }

    /** One post on its details screen: also lists who liked it. */
    public boolean isDetailsMode() { return detailsMode; }
    public void setDetailsMode(boolean detailsMode) { this.detailsMode = detailsMode; }

    /** The next page loads when the end of the list shows. */
    public boolean isLoadMoreEnabled() { return loadMoreEnabled; }
    public void setLoadMoreEnabled(boolean loadMoreEnabled) { this.loadMoreEnabled = loadMoreEnabled; }

    /** The enclosing SwipeRefreshLayout may be pulled. */
    public boolean isPullRefreshEnabled() { return pullRefreshEnabled; }
    public void setPullRefreshEnabled(boolean pullRefreshEnabled) { this.pullRefreshEnabled = pullRefreshEnabled; }

    /** The list belongs to the signed-in user, who may delete their own posts in it. */
    public boolean isOwnerMode() { return ownerMode; }
    public void setOwnerMode(boolean ownerMode) { this.ownerMode = ownerMode; }
}
