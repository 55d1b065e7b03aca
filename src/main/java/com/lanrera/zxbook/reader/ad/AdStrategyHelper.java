/*
 * Picks the ad stage to show for a book from the strategy lists in AdStrategyConfig and counts
 * exposures against it. findStage takes the current strategy, which is the first whose hasExposed
 * is below expose or else the last. It returns that strategy's first stage whose position code is
 * in the caller's list, filling the stage with the strategy index, counters, owning id and a
 * reference back to the strategy. recordExposure increments the counter through that reference,
 * and saveConfig persists it. The insertion frequency getters wrap findStage for a single position
 * code.
 */
package com.lanrera.zxbook.reader.ad;

import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.zxbook.reader.model.BookModel;
import com.lanrera.zxbook.reader.model.local.LocalBook;

import java.util.ArrayList;
import java.util.List;

public class AdStrategyHelper {
    /**
     * Building the helper builds the config, which reads preferences and may start a network
     * refresh.
     */
    private AdStrategyConfig strategyConfig = new AdStrategyConfig();

    AdStrategyHelper() {
    }

    /**
     * Anything that is not a LocalBook, null included, counts as an online book.
     */
    private AdStrategyBean.BookType toBookType(BookModel bookModel) {
        if (bookModel instanceof LocalBook) {
            return AdStrategyBean.BookType.localBook;
        }
        return AdStrategyBean.BookType.onlineBook;
    }

    public AdStrategyBean.Strategy.Stage findStageForBook(BookModel bookModel, List<PositionCode> positionCodeList) {
        return findStage(toBookType(bookModel), positionCodeList);
    }

    /**
     * 找到能展示的strategy
     * 找下一个能广告位的position，从上次没有插入的stage开始
     */

    public AdStrategyBean.Strategy.Stage findStage(AdStrategyBean.BookType bookType, List<PositionCode> positionCodeList) {
        AdStrategyBean bean = strategyConfig.getStrategy(bookType);
        if (bean == null || bean.strategyList == null || bean.strategyList.size() <= 0) {
            return null;
        }

        List<AdStrategyBean.Strategy> list = bean.strategyList;
        List<AdStrategyBean.Strategy.Stage> stageList = null;
        int index = -1;
        AdStrategyBean.Strategy strategy = null;
        for (int i = 0; i < list.size(); i++) {
            strategy = list.get(i);
            if (strategy.hasExposed < strategy.expose) {
                index = i;
                stageList = strategy.stageList;
                break;
            } else {
                // When every strategy is used up, the last one stays current, so its stages keep
                // being returned.
                if (i == list.size() - 1) {
                    index = i;
                    stageList = strategy.stageList;
                    break;
                }
            }
        }

        if (stageList == null) {
            return null;
        }

        for (int i = 0; i < stageList.size(); i++) {
            AdStrategyBean.Strategy.Stage stage = stageList.get(i);
            for (PositionCode positionCode : positionCodeList) {
                // Stage order decides priority, not the order of positionCodeList. Example: stages
                // [A, B] with codes [B, A] returns A.
                if (positionCode == stage.positionCode) {
                    // The Stage object lives in the config's list, so these fields are overwritten
                    // on every lookup.
                    stage.stageIndex = index;
                    stage.hasExposed = strategy.hasExposed;
                    stage.totalExposed = strategy.expose;
                    stage.strategyId = bean.id;
                    stage.strategy = strategy;
                    return stage;
                }
            }
        }


        return null;
    }

    public void recordExposure(AdStrategyBean.Strategy.Stage stage) {
        if (stage == null || stage.strategy == null) {
            return;
        }

        // Counts only when the stage's index flag is set. Once hasExposed reaches expose, the next
        // findStage moves on to the following strategy.
        if (stage.index) {
            stage.strategy.hasExposed++;
        }
    }

    /**
     * 获取插屏阅读页的展示策略，找到有展示机会的Stage，然后返回该策略的频率。
     *
     * @return <ln>Stage.frequencyValue</ln> if find the stage have insert page,
     * negative if not.
     */
    public int getInsertionPageFrequency(boolean isLocal) {
        AdStrategyBean.BookType bookType = isLocal ? AdStrategyBean.BookType.localBook : AdStrategyBean.BookType.onlineBook;
        List<PositionCode> positionCodeList = new ArrayList<>();
        switch (bookType) {
            case localBook: {
                positionCodeList.add(PositionCode.insertion_page_local);
            }
            break;
            case onlineBook: {
                positionCodeList.add(PositionCode.insertion_page_online);
            }
            break;
            default:break;
        }

        AdStrategyBean.Strategy.Stage stage = findStage(bookType, positionCodeList);
        // findStage returns the first matching stage, so if that stage is counted in chapters
        // rather than pages the result is -1.
        if (stage != null && stage.frequencyUnit == AdStrategyBean.FrequencyUnit.page) {
            return stage.frequencyValue;
        }
        return -1;
    }

    public int getInsertionChapterFrequency(boolean isLocal) {
        AdStrategyBean.BookType bookType = isLocal ? AdStrategyBean.BookType.localBook : AdStrategyBean.BookType.onlineBook;
        List<PositionCode> positionCodeList = new ArrayList<>();
        switch (bookType) {
            case localBook: {
                positionCodeList.add(PositionCode.insertion_chapter_local);
            }
            break;
            case onlineBook: {
                positionCodeList.add(PositionCode.insertion_chapter_online);
            }
            break;
            default:break;
        }

        AdStrategyBean.Strategy.Stage stage = findStage(bookType, positionCodeList);
        // Mirrors the page getter; a page-unit stage here yields -1.
        if (stage != null && stage.frequencyUnit == AdStrategyBean.FrequencyUnit.chapter) {
            return stage.frequencyValue;
        }
        return -1;
    }

    public void saveConfig() {
        strategyConfig.save();
    }

}
