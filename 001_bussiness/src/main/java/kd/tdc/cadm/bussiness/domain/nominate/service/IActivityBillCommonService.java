package kd.tdc.cadm.bussiness.domain.nominate.service;

import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * Activity bill operations driven by nominate bill events. NominateBillDomainService gets an
 * implementation from ServiceFactory by activity entity form id and casts it, so every form id
 * passed there must resolve to an implementation of this interface.
 */
public interface IActivityBillCommonService {

  /**
   * 提名提交后的逻辑
   */
  DynamicObject initAfterSubmitNominateBill(final DynamicObject nominateBill,
      final long matchActivityId, final List<Long> handlers, final int sla);

  /**
   * 触发
   * 
   * @param matchActivityId 匹配到的活动id，不知道的传0
   * @param nominateId 提名单
   */
  public DynamicObject triggerBill(Long matchActivityId, Long title, Long nominateId,
      List<Long> handlerId);

  /**
   * 更新活动单为无需触发
   */
  public DynamicObject updatedToNotTrigger(Long billId);

  /**
   * 判断活动是否能撤销
   * 
   * @return key = Boolean，是否可以撤销；value 为原因
   */
  public Tuple<Boolean, String> judgeEnableUnSubmit(Long actBillId);

  /**
   * 撤销更新活动单据
   * 
   * @return key = DynamicObject activityBill 要撤销的活动单
   *         value= Boolean 是不是在草稿态
   */
  public Tuple<DynamicObject, Boolean> updateAfterUnSubmitNominate(Long actBillId,
      Long nominateBillId);

  /**
   * 有终止的nominateIds，触发对应的活动
   */
  public List<DynamicObject>  fireTerminateActivity(List<Long> nominateIds);

  /**
   * 通过nominateId 查询出 活动 -> 活动处理人
   */
  public DynamicObject queryActHandlerByNominateId(Long nominateId);

}
