package kd.tdc.cadm.bussiness.domain.publicity.enums;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PublicityStatusEnumTest {

    /**
     * What the publicity screen offers per status: P publish, W withdraw, S submit the result,
     * V save, R opened read-only.
     */
    @Test
    public void actionsOfferedPerStatus() {
        String[][] expected = {{"-1", ""}, {"0", ""}, {"10", "PV"}, {"15", "PV"}, {"20", "WR"}, {"30", "WR"},
            {"50", "SV"}, {"60", "R"}, {"70", "R"}, {null, ""}};
        for (String[] row : expected) {
            String status = row[0];
            String actions = (PublicityStatusEnum.canBePublicity(status) ? "P" : "")
                + (PublicityStatusEnum.canBeWithdraw(status) ? "W" : "")
                + (PublicityStatusEnum.canSubmit(status) ? "S" : "")
                + (PublicityStatusEnum.canSave(status) ? "V" : "")
                + (PublicityStatusEnum.isViewStatus(status) ? "R" : "");
            assertEquals(status, row[1], actions);
        }
    }
}
