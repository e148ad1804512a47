/*
 * Calls the platform rule engine through HRMServiceHelper to choose examination plans and
 * cooperating handlers for a bill. constructParams builds the request map, which holds the scene,
 * the bill org number, an optional policy id and the bill itself as cadm_base. One of two engine
 * callers then turns the response into a list of result maps. The plan methods pass that list to
 * parseResultPlanList, which pulls plan ids out of plan_code. Engine failures and exceptions are
 * logged and produce empty or partial results rather than being thrown.
 */
package kd.tdc.cadm.bussiness.application.external;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.hr.hbp.common.model.ruleengine.RuleEngineResponseUtils;
import kd.hr.hbp.common.model.ruleengine.RuleResult;
import kd.hr.hbp.common.model.ruleengine.SceneResult;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;

public class CallRuleEngineService {
	private static final Log LOGGER = LogFactory.getLog(CallRuleEngineService.class);
	private static final String LONG_NUMBER = "longnumber";
	private final static BosAdminorgService ADMINORG_HELPER = ServiceFactory.getService(BosAdminorgService.class);
	/**
	 * The engine response code is compared as the string "200". Anything else counts as failure.
	 */
	private static final String SUCCESS = "200";

	/**
	 * Reads the policy entity so that constructParams can turn a policy number into its id.
	 */
	private final static HRBaseServiceHelper RULE_ENGINE_HELPER = new HRBaseServiceHelper("brm_policy_edit");

	/**
	 * 策略引擎匹配计划
	 *
	 * @param handlerRuleNum 事件规则编码
	 * @param strategyNum 策略编码
	 * @param nominateBill 单据实体
	 * @return List<Long>
	 */
	public List<Long> matchPlan(String handlerRuleNum, String strategyNum, DynamicObject nominateBill) {
		// The request limits execution to the named policy's id when it exists, and
		// planCallRuleEngine also drops results from other policies. Plan ids are then collected
		// from the plan_code values.
		Map<String, Object> constructParams = constructParams(handlerRuleNum, strategyNum, nominateBill);
		List<Map<String, Object>> matchResults = planCallRuleEngine(constructParams, strategyNum);
		// 计划实体选择计划编码
		return parseResultPlanList(matchResults);
	}

	/**
	 * 策略引擎选择承办人，有些可以选择多个
	 *
	 * @param examPlan 考察计划
	 * @param billDy 单据实体
	 * @return  Map<String, Object>
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> matchCoopHandler(DynamicObject examPlan, DynamicObject billDy) {
		// Returns a map keyed by each entry's id string. Entries that produce no members or no
		// engine result get no key at all.
		DynamicObjectCollection examPlanEntry = examPlan.getDynamicObjectCollection("examplanentry");
		Map<String, Object> resultMap = new HashMap<>(16);

		for (DynamicObject examPlanEntryRow : examPlanEntry) {
			String id = examPlanEntryRow.getString("id");
			String addMode = examPlanEntryRow.getString("addmode");
			// 直接指定人员
			if ("20".equals(addMode)) {
				// Add mode "20" means the handlers are listed directly: each group member row's
				// fbasedataid object is collected into a new collection.
				DynamicObjectCollection groupMemberCollect = examPlanEntryRow.getDynamicObjectCollection("groupmember");
				// An entry with no members is skipped, so its id is absent from the result.
				if (CollectionUtils.isEmpty(groupMemberCollect)) {
					continue;
				}
				DynamicObjectCollection userCollect = new DynamicObjectCollection();
				groupMemberCollect.forEach(item -> {
					userCollect.add((DynamicObject) item.get("fbasedataid"));
				});
				resultMap.put(id, userCollect);
			} else {
				// 计算获取
				String sceneNumber = examPlanEntryRow.getDynamicObject("handlerscene").getString("number");
				// The scene and policy numbers come from the entry itself. The bill is sent as
				// engine input.
				String policyNumber = HRDyObjectPropUtil.getString(examPlanEntryRow.getDynamicObject("handlerpolicy"), "number");
				Map<String, Object> requestMap = constructParams(sceneNumber, policyNumber, billDy);
				List<Map<String, Object>> matchResults = callRuleEngineReturnAll(requestMap);
				if (CollectionUtils.isEmpty(matchResults)) {
					continue;
				}
				// Every result writes to the same key, so when several match, the last result's
				// cadm_handler wins. With two results, the key holds the second one's value.
				matchResults.forEach(value -> resultMap.put(id, value.get("cadm_handler")));
			}
		}
		return resultMap;
	}

	/**
	 * 构建请求实体 并请求规则引擎接口-只取指定策略的结果
	 *
	 * @param requestMap 规则引擎约定实体
	 * @return List<Map<String, Object>>
	 */
	private List<Map<String, Object>> planCallRuleEngine(Map<String, Object> requestMap, String strategyNum) {
		// On any failure the list is returned empty. Results added before an exception are kept.
		LOGGER.info("plan requestMap == {}", requestMap);

		List<Map<String, Object>> matchResults = Lists.newArrayListWithExpectedSize(10);
		try {
			Map<String, Object> responseMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("brm", "IBRMRuleService", "callRuleEngine", new Object[] { requestMap });
			LOGGER.info("plan responseMap == {}", responseMap);
			SceneResult sceneResult = RuleEngineResponseUtils.transferToSceneResult(responseMap);
			// A non-200 code logs the engine's responseDesc and returns the empty list.
			if (!SUCCESS.equals(sceneResult.getResponseCode())) {
				LOGGER.error((String) responseMap.get("responseDesc"));
				return matchResults;
			}
			

			List<PolicyResult> policyResults = sceneResult.getPolicyResults();
			LOGGER.info("sceneResult==:{},policyResults==:{}", sceneResult, policyResults);
			// 收集匹配结果
			policyResults.forEach(value -> {
				List<RuleResult> ruleResults = value.getRuleResults();
				// 未命中规则时取默认结果
				if (CollectionUtils.isEmpty(ruleResults)) {
					Map<String, Object> defaultResults = value.getDefaultResults();
					// When a policy hit no rule, its default results are used, but only for the
					// policy whose number equals strategyNum.
					if (!CollectionUtils.isEmpty(defaultResults) && (HRStringUtils.equals(value.getPolicyNumber(), strategyNum ))) {
						matchResults.add(defaultResults);
					}
					return;
				}
				// 可以匹配多个
				if (HRStringUtils.equals(value.getPolicyNumber(), strategyNum)) {
					// One policy can hit several rules. Each rule's match map is added, so the
					// list may hold several maps for the same policy.
					ruleResults.forEach(element -> matchResults.add(element.getMatchResults()));
				}
			});
		} catch (Exception exception) {
			// The exception is logged, not rethrown, and callers receive whatever was collected so
			// far.
			LOGGER.error(exception);
		}
		LOGGER.info("matchResults==:{}", matchResults);
		return matchResults;
	}


	/**
	 * 构建请求实体 并请求规则引擎接口-全部取出来了
	 *
	 * @param requestMap 规则引擎约定实体
	 * @return List<Map<String, Object>>
	 */
	private List<Map<String, Object>> callRuleEngineReturnAll(Map<String, Object> requestMap) {
		// Same engine call as planCallRuleEngine, but results from every policy are kept.
		LOGGER.info("plan requestMap == {}", requestMap);

		List<Map<String, Object>> matchResults = Lists.newArrayListWithExpectedSize(10);
		try {
			Map<String, Object> responseMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("brm", "IBRMRuleService", "callRuleEngine", new Object[] { requestMap });
			LOGGER.info("plan responseMap == {}", responseMap);
			SceneResult sceneResult = RuleEngineResponseUtils.transferToSceneResult(responseMap);
			if (!SUCCESS.equals(sceneResult.getResponseCode())) {
				LOGGER.error((String) responseMap.get("responseDesc"));
				return matchResults;
			}

			List<PolicyResult> policyResults = sceneResult.getPolicyResults();
			LOGGER.info("sceneResult==:{},policyResults==:{}", sceneResult, policyResults);
			// 收集匹配结果，并记录所属策略
			policyResults.forEach(value -> {
				List<RuleResult> ruleResults = value.getRuleResults();
				String policyNumber = value.getPolicyNumber();
				if (CollectionUtils.isEmpty(ruleResults)) {
					Map<String, Object> defaultResults = value.getDefaultResults();
					if (!CollectionUtils.isEmpty(defaultResults)) {
						// The policy number is written into each result map under handlerpolicy,
						// changing the maps taken from the response, so a caller can tell which
						// policy produced a row.
						defaultResults.put("handlerpolicy", policyNumber);
						matchResults.add(defaultResults);
					}
					return;
				}
				ruleResults.forEach(element -> {
					Map<String, Object> matchResult = element.getMatchResults();
					matchResult.put("handlerpolicy", policyNumber);
					matchResults.add(matchResult);
				});
			});
		} catch (Exception exception) {
			LOGGER.error(exception);
		}
		LOGGER.info("matchResults==:{}", matchResults);
		return matchResults;
	}

	/**
	 * 构建调用规则引擎约定入参-选择考察承办人
	 *
	 * @param sceneNumber 事件规则
	 * @param policyNumber 策略
	 * @param billDy 单据
	 * @return   Map<String, Object>
	 */
	private Map<String, Object> constructParams(String sceneNumber, String policyNumber, DynamicObject billDy) {
		// The request carries the bizApp "cadm", the scene number, the bill org number and the
		// bill under inputParams.cadm_base.
		Map<String, Object> requestMap = new HashMap<>(16);

		try {
			requestMap.put("bizApp", "cadm");

			requestMap.put("sceneNumber", sceneNumber);

			requestMap.put("buNumber", billDy.getString("org.number"));

			// Looks up the policy by number. If none is found, executePolicyIds is omitted and the
			// engine runs without that restriction.
			DynamicObject dy = RULE_ENGINE_HELPER.queryOriginalOne("id", new QFilter[] {
					new QFilter("number", "=", policyNumber)
			});

			if (!Objects.isNull(dy)) {
				requestMap.put("executePolicyIds", Lists.newArrayList(dy.getLong("id")));
			}

			Map<String, Object> paramMap = new HashMap<>(16);
			paramMap.put("cadm_base", billDy);
			requestMap.put("inputParams", paramMap);
			return requestMap;
		} catch (Exception e) {
			// An exception here is logged and leaves a partly filled map, which is still returned
			// and sent.
			LOGGER.info("constructParams exception: {}", e.getMessage());
		}
		return requestMap;
	}
	
	/**
	 * 选择考察计划
	 *
	 * @param billDy 单据
	 * @return  List<Long> 计划Id集合
	 */
	public List<Long> matchExpedPlan(DynamicObject billDy) {
		// Uses the fixed cadm_expedplan scene with no policy restriction. Plan ids from every
		// matching policy are gathered.
		Map<String, Object> requestMap = constructParams(billDy);
		List<Map<String, Object>> matchResults = callRuleEngineReturnAll(requestMap);
		return parseResultPlanList(matchResults);
	}

	/**
	 * 解析匹配结果，获取所有的计划
	 *
	 * @param matchResults 策略匹配结果
	 * @return List<Long> 计划Id集合
	 */
	private List<Long> parseResultPlanList(List<Map<String, Object>> matchResults) {
		List<Long> resultList = Lists.newArrayList();
		if (!CollectionUtils.isEmpty(matchResults)) {
			try {
				matchResults.forEach(value -> {
					// plan_code may be a multi-select collection or a single object. Any other
					// value, including null, adds nothing. Repeated ids are kept because the
					// result is a list.
					Object plan_code = value.get("plan_code");
					//多选
					if (plan_code instanceof DynamicObjectCollection) {
						((DynamicObjectCollection) plan_code).forEach(element -> resultList.add(element.getLong("id")));
					} else if(plan_code instanceof DynamicObject) {
						//单选
						resultList.add(((DynamicObject) plan_code).getLong("id"));
					}
				});
			} catch (Exception exception) {
				// An exception stops the loop, so ids gathered before it are still returned.
				LOGGER.error(exception);
			}
		}
		return resultList;
	}

	/**
	 * Variant without a policy: the scene is fixed to cadm_expedplan, and no executePolicyIds is
	 * set.
	 */
	private Map<String, Object> constructParams(DynamicObject billDy) {
		Map<String, Object> requestMap = new HashMap<>(16);

		try {
			requestMap.put("bizApp", "cadm");
			requestMap.put("sceneNumber", "cadm_expedplan");
			requestMap.put("buNumber", billDy.getString("org.number"));
			Map<String, Object> paramMap = new HashMap<>(16);
			paramMap.put("cadm_base", billDy);
			requestMap.put("inputParams", paramMap);
		} catch (Exception exception) {
			LOGGER.error(exception);
		}

		return requestMap;
	}
}
