package com.lanrera.zxbook.reader.ad;

import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.network.ServiceBean;

import java.util.List;

/**
 * The server's ad strategy for one book type: strategies in order, each with an exposure limit and
 * the stages (ad positions with a frequency) it allows. hasExposed counts exposures locally.
 */
@ServiceBean
public class AdStrategyBean {
    public long id;
    public BookType bookType;
    public List<Strategy> strategyList;

    public enum BookType {
        localBook, onlineBook
    }

    public enum FrequencyUnit {
        page, chapter
    }

    @ServiceBean
    public static class Strategy {
        public String type;
        public int expose;
        public int hasExposed;
        public List<Stage> stageList;

        @ServiceBean
        public static class Stage {
            public PositionCode positionCode;
            public FrequencyUnit frequencyUnit;
            public int frequencyValue;
            /** Whether an exposure of this stage counts against the strategy's limit. */
            public boolean index;
            public transient int stageIndex;
            public transient int hasExposed;
            public transient int totalExposed;
            public transient long strategyId;
            public transient Strategy strategy;
        }
    }
}
