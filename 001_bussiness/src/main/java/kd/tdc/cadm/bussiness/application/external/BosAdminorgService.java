package kd.tdc.cadm.bussiness.application.external;

/**
 * 行政组织服务: wrapper for reading admin-org data. CallRuleEngineService holds an instance from
 * ServiceFactory but calls no member of it yet, so the class has none.
 */
public class BosAdminorgService {
}
