package com.meizu.media.ebook.fragment;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.model.BookContentManager;

/**
 * Row for catalog books: either a volume header or a chapter with an optional lock icon.
 */
class ChapterFragment$ChapterViewHolder extends ChapterFragment$BaseViewHolder {
    @InjectView(R.id.chapter_divider)
    View mDivider;
    @InjectView(R.id.mirror_chapter_lock)
    ImageView mFreeIcon;
    @InjectView(R.id.fbreader_volume_title)
    TextView mVolumeView;
    @InjectView(R.id.mirror_chapter_title)
    TextView mChapterTitle;
    final ChapterFragment owner;
    View itemView;

    public ChapterFragment$ChapterViewHolder(ChapterFragment fragment, View current) {
        super(fragment, current);
        this.owner = fragment;
        this.itemView = current;
        this.itemView.setOnClickListener(fragment.itemClickListener);
        ButterKnife.inject(this, current);
    }

    @Override
    public void bind(Object obj, boolean needHightLight) {
        if (!this.owner.isDetached() && this.owner.getActivity() != null) {
            this.itemView.setBackgroundColor(this.owner.getResources().getColor(this.owner.itemBackgroundColor()));
            ChapterFragment$ChapterWithVolume item = (ChapterFragment$ChapterWithVolume) obj;
            if (item != null) {
                // allDownload is true inside the reader and for books whose status is not 0. For
                // status 0 it follows isBookPaid, so bookDetail must be loaded when standalone.
                boolean allDownload = false;
                if (this.owner.followNightMode) {
                    allDownload = true;
                } else if (this.owner.bookDetail.status == 0) {
                    allDownload = this.owner.bookReadingManager.isBookPaid(this.owner.bookId);
                } else {
                    allDownload = true;
                }
                if (item.volumeName != null) {
                    // 8 and 0 are View.GONE and View.VISIBLE.
                    this.mChapterTitle.setVisibility(8);
                    this.mFreeIcon.setVisibility(8);
                    this.mVolumeView.setVisibility(0);
                    this.mVolumeView.setText(" " + item.volumeName + " ");
                    Drawable drawable = this.owner.getResources().getDrawable(this.owner.volumeIconDrawable);
                    // Bounds must be set before setCompoundDrawablesRelative, which draws at the
                    // drawable's bounds. The same icon is placed on both sides of the title.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    this.mDivider.setBackground(this.owner.getResources().getDrawable(this.owner.dividerDrawable));
                    if (allDownload) {
                        this.mVolumeView.setTextColor(this.owner.getResources().getColor(this.owner.textColor));
                        this.mVolumeView.setAlpha(this.owner.regularTextAlpha);
                    } else {
                        this.mVolumeView.setTextColor(this.owner.getResources().getColor(this.owner.textColor));
                        this.mVolumeView.setAlpha(this.owner.unDownloadTextAlpha);
                    }
                    this.mVolumeView.setCompoundDrawablesRelative(drawable, null, drawable, null);
                } else {
                    this.mChapterTitle.setVisibility(0);
                    this.mFreeIcon.setVisibility(0);
                    this.mVolumeView.setVisibility(8);
                    BookContentManager.Chapter chapter = item.chapter;
                    if (chapter != null) {
                        this.mChapterTitle.setText(chapter.getName());
                        // Inside the reader, the current chapter is highlighted. Its lock shows
                        // only when the chapter needs payment.
                        if (needHightLight && this.owner.followNightMode) {
                            this.mChapterTitle.setTextColor(this.owner.getResources().getColor(this.owner.highLightColor));
                            this.mChapterTitle.setAlpha(this.owner.regularTextAlpha);
                            if (chapter.isNeedPay()) {
                                this.mFreeIcon.setVisibility(0);
                                this.mFreeIcon.setImageAlpha(this.owner.lockDrawable);
                                this.mFreeIcon.setAlpha(this.owner.lockIconAlpha);
                            } else {
                                this.mFreeIcon.setVisibility(8);
                            }
                            this.mDivider.setBackground(this.owner.getResources().getDrawable(this.owner.dividerDrawable));
                        } else {
                            this.mChapterTitle.setTextColor(this.owner.getResources().getColor(this.owner.textColor));
                            // Inside the reader, chapters needing payment are dimmed and locked.
                            // Downloaded chapters use the regular alpha. The rest are dimmed
                            // without a lock.
                            if (this.owner.followNightMode) {
                                if (chapter.isNeedPay()) {
                                    this.mChapterTitle.setAlpha(this.owner.unDownloadTextAlpha);
                                    this.mFreeIcon.setVisibility(0);
                                    this.mFreeIcon.setImageAlpha(this.owner.lockDrawable);
                                    this.mFreeIcon.setAlpha(this.owner.lockIconAlpha);
                                } else if (chapter.isDownloaded()) {
                                    this.mChapterTitle.setAlpha(this.owner.regularTextAlpha);
                                    this.mFreeIcon.setVisibility(8);
                                } else {
                                    this.mChapterTitle.setAlpha(this.owner.unDownloadTextAlpha);
                                    this.mFreeIcon.setVisibility(8);
                                }
                                this.mDivider.setBackground(this.owner.getResources().getDrawable(this.owner.dividerDrawable));
                            } else {
                                // Standalone, an unpaid status-0 book dims every chapter and shows
                                // no locks. Otherwise chapters needing payment are dimmed and
                                // locked, and the others use the regular alpha. The divider has no
                                // line in this mode.
                                if (!allDownload) {
                                    this.mChapterTitle.setAlpha(this.owner.unDownloadTextAlpha);
                                    this.mFreeIcon.setVisibility(8);
                                } else if (chapter.isNeedPay()) {
                                    this.mChapterTitle.setAlpha(this.owner.unDownloadTextAlpha);
                                    this.mFreeIcon.setVisibility(0);
                                } else {
                                    this.mChapterTitle.setAlpha(this.owner.regularTextAlpha);
                                    this.mFreeIcon.setVisibility(8);
                                }
                                this.mDivider.setBackground(this.owner.getResources().getDrawable(R.drawable.content_divider_noline));
                            }
                        }
                    }
                }
                // The click listener reads the item back from this tag. A null item leaves the
                // previous tag in place.
                this.itemView.setTag(item);
            }
        }
    }
}
