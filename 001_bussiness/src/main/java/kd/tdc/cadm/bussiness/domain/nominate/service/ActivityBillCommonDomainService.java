/*
 * Reads and writes the handler list on an activity bill. setActivityBillHandler replaces the rows
 * of the bill's "handler" collection with one row per given id. getActivityHandlerIds reads the
 * ids back from any named collection field. Neither method saves the bill, so a caller must
 * persist the object after setting handlers.
 */
package kd.tdc.cadm.bussiness.domain.nominate.service;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;

public class ActivityBillCommonDomainService {
  private final static Log logger = LogFactory.getLog(ActivityBillCommonDomainService.class);

  /**
   * 设置活动单据处理人
   */
  public void setActivityBillHandler(DynamicObject activityBill, List<Long> handlers) {

    // An empty handler list returns early, so the bill keeps its existing handlers instead of
    // being cleared.
    if (CollectionUtils.isEmpty(handlers)) {
      logger.info("get handlers is empty");
      return;
    }

    DynamicObjectCollection handlerCol = activityBill.getDynamicObjectCollection("handler");
    // Clearing first makes the call a full replacement rather than an append. Duplicate ids in the
    // input produce duplicate rows.
    handlerCol.clear();

    for (Long handlerId : handlers) {
      DynamicObject item = handlerCol.addNew();
      // Each new row stores the raw id in fbasedataid, and the reader below reads it back as
      // fbasedataid_id.
      item.set("fbasedataid", handlerId);
    }

    activityBill.set("handler", handlerCol);
  }

  /**
   * 获取活动单据处理人id
   */
  public List<Long> getActivityHandlerIds(final DynamicObject activityBill, final String field) {
    // An empty bill yields a new mutable empty list rather than null.
    if (HRObjectUtils.isEmpty(activityBill)) {
      return new ArrayList<>();
    }

    // The field name picks which multi-select collection is read. The result keeps the
    // collection's row order, one id per row.
    return activityBill.getDynamicObjectCollection(field)
        .stream()
        .map(value -> value.getLong("fbasedataid_id"))
        .collect(Collectors.toList());
  }

}
