/*
 * Lets a user pick assessment items from a tree of all items grouped by item group, move them into
 * a second tree of chosen items, then order them as group rows and item rows on a second tab, and
 * return the result to the opening form. All items are loaded once, grouped by group id and kept
 * Base64-serialized in the page cache under LeftTreeMapRelation, because the plugin holds no state
 * between events and every handler reads that map back. The chosen ids live in rightTreeCache,
 * while the tab layout lives in entryparentid (group order) and entryitemmap (items per group).
 * Add and delete keep those caches in step so the ordering tab and the returned data agree with
 * the right tree.
 */
package kd.tdc.cadm.formplugin.web.examine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.ExamineBillApplicationService;
import kd.tdc.cadm.common.bo.NodeBo;

/**
 * 考核计划新增考核项编辑页
 *
 */
public class ExamPlanAddItemEdit extends HRDynamicFormBasePlugin implements SearchEnterListener, TabSelectListener {

    private static final Log logger = LogFactory.getLog(ExamPlanAddItemEdit.class);

    /**
     * Fetched once when the class loads and shared by every page instance; createNewData uses it
     * only through getExamPlanMap.
     */
    private static final ExamineBillApplicationService examineBillApplicationService = ServiceFactory.getService(ExamineBillApplicationService.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both search boxes share this plugin as listener, and search tells them apart by control
        // key.
        Search leftSearch = this.getControl("srcsearchap");
        leftSearch.addEnterListener(this);
        Search rightSearch = this.getView().getControl("destsearchap");
        rightSearch.addEnterListener(this);
        this.addClickListeners("btn_itemadd", "btn_itemdel", "sure", "close");
        Tab tab = this.getControl("tabap");
        tab.addTabSelectListener(this);
    }

    @Override
    public void createNewData(BizDataEventArgs e) {
        // The full item map is built before either tree, and both trees are drawn from it.
        Map<String, List<NodeBo>> examPlanMap = getExamPlanMap();
        // Ids of items already chosen on the calling form, passed as a custom parameter; they fill
        // the right tree and seed rightTreeCache.
        List<String> selectItemIds = (List<String>) this.getView().getFormShowParameter().getCustomParam("selectitemid");
        // 选中节点写入左侧树
        createTreeView("srctreeviewap", examPlanMap, selectItemIds, false, false);
        // 选中节点写入右侧树
        createTreeView("desttreeviewap", examPlanMap, selectItemIds, true, true);
        // 缓存左侧树节点关系数据
        IPageCache pageCache = getPageCache();
        // Every later handler reads the item map from this cache instead of querying the service
        // again.
        pageCache.put("LeftTreeMapRelation", SerializationUtils.serializeToBase64(examPlanMap));
        pageCache.put("rightTreeCache", SerializationUtils.serializeToBase64(selectItemIds));
    }

    /**
     * 构造treeNode
     *
     * @param treeViewKey
     * @param examPlanMap
     * @param selectNodeIds
     * @param onlyShowSelectNode 是否只显示左侧选中节点
     * @param isOpenNode
     */
    private void createTreeView(String treeViewKey, Map<String, List<NodeBo>> examPlanMap, List<String> selectNodeIds, boolean onlyShowSelectNode, boolean isOpenNode) {
        // A fresh list, so that adding all ids for the left tree does not change the caller's
        // list.
        List<String> nodeIds = new ArrayList<>();
        if (!CollectionUtils.isEmpty(selectNodeIds)) {
            nodeIds.addAll(selectNodeIds);
        }
        // 左侧树
        if (!onlyShowSelectNode) {
            // For the full tree every item id is added, so every group and item appears. Ids
            // counted twice are harmless because buildTreeNode only tests membership.
            List<String> allNodeIds = examPlanMap.values().stream().flatMap(Collection::stream).map(NodeBo::getId).collect(Collectors.toList());
            nodeIds.addAll(allNodeIds);
        }

        // The whole tree is replaced rather than patched, so each call fully states what the view
        // shows.
        TreeNode rootTree = buildTreeNode(examPlanMap, nodeIds, isOpenNode);
        TreeView rightTreeView = this.getControl(treeViewKey);
        // 清空树节点
        rightTreeView.deleteAllNodes();
        // 加载新的树节点
        rightTreeView.addNode(rootTree);
    }

    /**
     * Walks the groups in map order and, inside each group, the items in list order; the order of
     * selectNodeIds does not affect the layout. A group node is made only when its first matching
     * item is reached, so groups with no selected item are left out. Example: group G holds items
     * 1, 2, 3 and selectNodeIds is [3, 1]; the result is root, then G, then items 1 and 3.
     */
    private TreeNode buildTreeNode(Map<String, List<NodeBo>> examPlanMap, List<String> selectNodeIds, boolean isOpenNode) {
        TreeNode rootTree = getRootTreeNode();
        for (Map.Entry<String, List<NodeBo>> entry : examPlanMap.entrySet()) {
            // 父节点数据
            List<NodeBo> nodeBos = entry.getValue();
            // 同一父节点存储一次
            TreeNode fatherNode = null;
            // 封装子节点
            for (NodeBo nodeBo : nodeBos) {
                // Only item nodes carry item ids; group nodes use the group id, which is what
                // getTreeViewSelectedChildNodeId relies on when it filters a selection down to
                // items.
                String childNodeId = nodeBo.getId();
                if (!selectNodeIds.contains(childNodeId)) {
                    continue;
                }
                // fatherNode is reset for each group, so each group node is added to the root at
                // most once.
                if (fatherNode == null) {
                    // 封装父节点
                    fatherNode = new TreeNode(rootTree.getId(), nodeBo.getParentId(), nodeBo.getParentName());
                    fatherNode.setIsOpened(isOpenNode);
                    // 根节点封装父节点
                    rootTree.addChild(fatherNode);
                }
                TreeNode childNode = new TreeNode(fatherNode.getId(), childNodeId, nodeBo.getName());
                fatherNode.addChild(childNode);
            }
        }
        return rootTree;
    }

    /**
     * The root is always expanded and labelled with a localized "all" text; no id is set on it
     * here.
     */
    private TreeNode getRootTreeNode() {
        TreeNode rootTree = new TreeNode();
        rootTree.setText(ResManager.loadKDString("全部", "ExamPlanAddItemEdit_0", "tdc-cadm-formplugin", new Object[0]));
        rootTree.setIsOpened(true);
        return rootTree;
    }

    /**
     * Groups every item by the id of its group; each resulting list is non-empty, which
     * searchLeftTree relies on when it reads the first element. Every item is expected to
     * reference a group, whose id and name are copied into each NodeBo.
     */
    private Map<String, List<NodeBo>> getExamPlanMap() {
        // 一次性获取所有考核项数据
        DynamicObject[] examPlanDynObjs = examineBillApplicationService.getExamItem();
        return Arrays.stream(examPlanDynObjs)
                .map((obj) -> {
                    String id = obj.getString("id");
                    String name = obj.getString("name");
                    String parentId = obj.getDynamicObject("group").getString("id");
                    String parentName = obj.getDynamicObject("group").getString("name");
                    return new NodeBo(parentId, parentName, id, name);
                })
                .collect(Collectors.groupingBy(NodeBo::getParentId));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // 新增考核项/删除考核项
        if (key.equals("btn_itemadd") || key.equals("btn_itemdel")) {
            doRightTreeNodeAddOrDelete(key);
        }
        // 传参并关闭页面
        if (key.equals("sure")) {
            returnEntryDataToParent();
        }
    }

    @Override
    public void search(SearchEnterEvent searchEnterEvent) {
        Search search = (Search) searchEnterEvent.getSource();
        // Trimmed so that surrounding spaces alone count as an empty search, which shows every
        // node collapsed.
        String searchText = searchEnterEvent.getText().trim();
        IPageCache pageCache = getPageCache();
        String leftTreeMapBase64 = pageCache.get("LeftTreeMapRelation");
        Map<String, List<NodeBo>> examPlanMap = (Map<String, List<NodeBo>>) SerializationUtils.deSerializeFromBase64(leftTreeMapBase64);
        // 搜索左侧树
        if (StringUtils.equals("srcsearchap", search.getKey())) {
            searchLeftTree(searchText, examPlanMap);
        }
        // 搜索右侧树
        if (StringUtils.equals("destsearchap", search.getKey())) {
            searchRightTree(searchText, pageCache, examPlanMap);
        }
    }

    @Override
    public void tabSelected(TabSelectEvent event) {
        // chooseexamitem is the tree tab and sortexamitem is the ordering tab with the group and
        // item grids.
        String subTabKey = event.getTabKey();
        // 进入选择考核项选项卡时，缓存条目录入页数据
        if ("chooseexamitem".equals(subTabKey)) {
            // Leaving the grids saves their current order to the entry cache, so later tree edits
            // update that order instead of discarding it.
            cacheEntryData();
        }
        // 加载树数据至条目录入页面
        if ("sortexamitem".equals(subTabKey)) {
            // The grids are rebuilt from the tree selection, or from the entry cache when one
            // exists, each time this tab is opened.
            loadNodeDataToEntry();
        }
    }

    /**
     * 将条目录入页或选择考核项页面的数据返回至卡片页
     */
    private void returnEntryDataToParent() {
        Tab tab = this.getControl("tabap");
        // On the ordering tab the grids themselves are read, so order changes made there are
        // returned. On the tree tab the cached data is used instead. Both paths return a map keyed
        // entryparentid and entryitemmap, and the map is empty when nothing was chosen.
        String currentTab = tab.getCurrentTab();
        Map<String, Object> groupAndItemEntryData;
        if (currentTab.equals("sortexamitem")) {
            groupAndItemEntryData = getGroupAndItemEntryData();
        } else {
            groupAndItemEntryData = getRightTreeData();
        }
        this.getView().returnDataToParent(groupAndItemEntryData);
        this.getView().close();
    }

    /**
     * 新增或删除考核项节点
     *
     * @param key
     */
    private void doRightTreeNodeAddOrDelete(String key) {
        // The entry cache update comes before the right tree is rebuilt, because both updates need
        // the same item map and id list.
        IPageCache pageCache = getPageCache();
        String leftTreeMapBase64 = pageCache.get("LeftTreeMapRelation");
        Map<String, List<NodeBo>> examPlanMap = (Map<String, List<NodeBo>>) SerializationUtils.deSerializeFromBase64(leftTreeMapBase64);
        // This list is always mutable, so selected ids can be added to it or removed from it
        // directly.
        List<String> rightTreeNodeIdList = getRightTreeNodeId();
        if ("btn_itemadd".equals(key)) {
            List<String> selectedLeftNodeIds = getTreeViewSelectedChildNodeId("srctreeviewap");
            // Also empty when only the root or group nodes were ticked; a tip has already been
            // shown for an empty selection.
            if (CollectionUtils.isEmpty(selectedLeftNodeIds)) {
                return;
            }
            // Ids already on the right may be added again. The tree tests membership and
            // getExamItemNodeByNodeId removes duplicates, so both tolerate this.
            rightTreeNodeIdList.addAll(selectedLeftNodeIds);
            // Gets the whole right list, not only the new ids; updateEntryDataByAdd skips items it
            // already holds.
            updateEntryDataByAdd(examPlanMap, rightTreeNodeIdList);
        }
        if ("btn_itemdel".equals(key)) {
            List<String> selectedRightNodeIds = getTreeViewSelectedChildNodeId("desttreeviewap");
            if (CollectionUtils.isEmpty(selectedRightNodeIds)) {
                return;
            }
            // Only the removed ids are passed, so groups left with no items are dropped from the
            // entry cache.
            updateEntryDataByDelete(examPlanMap, selectedRightNodeIds);
            rightTreeNodeIdList.removeAll(selectedRightNodeIds);
        }
        // 更新右侧树条目
        createTreeView("desttreeviewap", examPlanMap, rightTreeNodeIdList, true, true);

        // Saved last, so rightTreeCache matches the tree that was just drawn.
        pageCache.put("rightTreeCache", SerializationUtils.serializeToBase64(rightTreeNodeIdList));
    }

    private List<String> getRightTreeNodeId() {
        IPageCache pageCache = getPageCache();
        // 获取原先右侧树节点id
        String rightNodeIdBase64 = pageCache.get("rightTreeCache");
        // An absent cache entry is turned into an empty string before it is deserialized.
        if (HRStringUtils.isEmpty(rightNodeIdBase64)) {
            rightNodeIdBase64 = "";
        }
        List<String> rightTreeNodeIdList = (List<String>) SerializationUtils.deSerializeFromBase64(rightNodeIdBase64);
        // Whatever deserialization yields when nothing is stored is replaced by a new list, so
        // callers can always add to the result.
        if (CollectionUtils.isEmpty(rightTreeNodeIdList)) {
            rightTreeNodeIdList = new ArrayList<>();
        }
        return rightTreeNodeIdList;
    }

    /**
     * Runs only when an entry cache exists, which means the grids were visited or snapshotted.
     * Without one, getRightTreeData later builds the layout straight from rightTreeCache. The
     * user's existing order is kept: a new group goes to the end of the group list, and a new item
     * goes to the end of its group's list. Example: cache [A:[1]] plus selection [1, 2, 7], with 7
     * in group B, gives [A:[1, 2], B:[7]].
     */
    private void updateEntryDataByAdd(Map<String, List<NodeBo>> examPlanMap, List<String> selectedNodeIds) {
        IPageCache pageCache = getPageCache();
        String parentIdListBase64 = pageCache.get("entryparentid");
        if (HRStringUtils.isEmpty(parentIdListBase64)) {
            return;
        }
        List<String> parentIdList = (List<String>) SerializationUtils.deSerializeFromBase64(parentIdListBase64);
        if (CollectionUtils.isEmpty(parentIdList)) {
            return;
        }
        String itemMapBase64 = pageCache.get("entryitemmap");
        Map<String, List<NodeBo>> rightTreeNodeMap = (Map<String, List<NodeBo>>) SerializationUtils.deSerializeFromBase64(itemMapBase64);
        List<NodeBo> newNodeData = getExamItemNodeByNodeId(examPlanMap, selectedNodeIds);
        for (NodeBo nodeBo : newNodeData) {
            String parentId = nodeBo.getParentId();
            if (!parentIdList.contains(parentId)) {
                parentIdList.add(parentId);
                List<NodeBo> treeNodes = new ArrayList<>();
                treeNodes.add(nodeBo);
                rightTreeNodeMap.put(parentId, treeNodes);
            } else {
                List<NodeBo> rightTreeNode = rightTreeNodeMap.get(parentId);
                // Duplicates are detected with NodeBo equality. A group listed in parentIdList but
                // missing from the map is left unchanged.
                if (rightTreeNode != null && !rightTreeNode.contains(nodeBo)) {
                    rightTreeNode.add(nodeBo);
                }
                rightTreeNodeMap.put(parentId, rightTreeNode);
            }
        }
        pageCache.put("entryparentid", SerializationUtils.serializeToBase64(parentIdList));
        pageCache.put("entryitemmap", SerializationUtils.serializeToBase64(rightTreeNodeMap));
    }

    /**
     * Removes items by id from their cached groups and drops a group from both the order list and
     * the map once its last item is gone. Example: cache [A:[1, 2], B:[7]] minus [7] gives [A:[1,
     * 2]]. Items whose group is not cached are skipped.
     */
    private void updateEntryDataByDelete(Map<String, List<NodeBo>> examPlanMap, List<String> selectedNodeIds) {
        IPageCache pageCache = getPageCache();
        String parentIdListBase64 = pageCache.get("entryparentid");
        if (HRStringUtils.isEmpty(parentIdListBase64)) {
            return;
        }
        List<String> parentIdList = (List<String>) SerializationUtils.deSerializeFromBase64(parentIdListBase64);
        if (CollectionUtils.isEmpty(parentIdList)) {
            return;
        }
        String itemMapBase64 = pageCache.get("entryitemmap");
        Map<String, List<NodeBo>> rightTreeNodeMap = (Map<String, List<NodeBo>>) SerializationUtils.deSerializeFromBase64(itemMapBase64);
        List<NodeBo> newNodeData = getExamItemNodeByNodeId(examPlanMap, selectedNodeIds);
        for (NodeBo nodeBo : newNodeData) {
            String parentId = nodeBo.getParentId();
            if (!parentIdList.contains(parentId)) {
                continue;
            }
            List<NodeBo> rightTreeNode = rightTreeNodeMap.get(parentId);
            // Matched by id rather than by object equality, so a deserialized copy of the node is
            // still removed.
            rightTreeNode.removeIf(treeNodeBo -> treeNodeBo.getId().equals(nodeBo.getId()));
            if (rightTreeNode.isEmpty()) {
                parentIdList.remove(parentId);
                rightTreeNodeMap.remove(parentId);
            } else {
                rightTreeNodeMap.put(parentId, rightTreeNode);
            }
        }
        pageCache.put("entryparentid", SerializationUtils.serializeToBase64(parentIdList));
        pageCache.put("entryitemmap", SerializationUtils.serializeToBase64(rightTreeNodeMap));
    }

    /**
     * Returns only the ids of ticked items. Ticks on the root or on group nodes are dropped by
     * keeping only ids found in the item map. An empty selection shows a tip and returns a new
     * empty list, which callers treat as "do nothing".
     */
    private List<String> getTreeViewSelectedChildNodeId(String treeViewKey) {
        TreeView treeView = this.getControl(treeViewKey);
        List<String> selectedNodeId = treeView.getTreeState().getSelectedNodeId();
        // This checks the raw selection, so ticking only a group passes this check yet still
        // produces an empty result below.
        if (selectedNodeId.size() == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请勾选数据后操作", "ExamPlanAddItemEdit_1", "tdc-cadm-formplugin", new Object[0]));
            return new ArrayList<>();
        }
        IPageCache pageCache = getPageCache();
        String leftTreeMapBase64 = pageCache.get("LeftTreeMapRelation");
        Map<String, List<NodeBo>> examPlanMap = (Map<String, List<NodeBo>>) SerializationUtils.deSerializeFromBase64(leftTreeMapBase64);
        List<String> allChildNodeIds = examPlanMap.values().stream().flatMap(Collection::stream).map(NodeBo::getId).collect(Collectors.toList());
        // 左侧树只选择根节点，无法获取到子节点id
        List<String> selectedChildNodeIds = treeView.getTreeState().getSelectedNodeId().stream().filter(allChildNodeIds::contains).collect(Collectors.toList());
        return selectedChildNodeIds;
    }

    /**
     * 全文左侧树
     *
     * @param searchText
     * @param examPlanMap
     */
    private void searchLeftTree(String searchText, Map<String, List<NodeBo>> examPlanMap) {
        List<String> selectItemIds = new ArrayList<>();
        // 全文树过滤
        for (List<NodeBo> nodeBos : examPlanMap.values()) {
            // Reading the group name from the first item is valid because getExamPlanMap never
            // yields an empty group list.
            if (nodeBos.get(0).getParentName().contains(searchText)) {
                selectItemIds.addAll(nodeBos.stream().map(NodeBo::getId).collect(Collectors.toList()));
            }else {
                selectItemIds.addAll(nodeBos.stream().filter(nodeBo -> nodeBo.getName().contains(searchText)).map(NodeBo::getId).collect(Collectors.toList()));
            }
        }
        // Groups are expanded only when a filter is active, so that matches are visible.
        boolean isOpenNode = !HRStringUtils.isEmpty(searchText);
        createTreeView("srctreeviewap", examPlanMap, selectItemIds, true, isOpenNode);
    }

    /**
     * 全文右侧树
     *
     * @param searchText
     * @param pageCache
     * @param examPlanMap
     */
    private void searchRightTree(String searchText, IPageCache pageCache, Map<String, List<NodeBo>> examPlanMap) {
        String rightNodeIdBase64 = pageCache.get("rightTreeCache");
        if (HRStringUtils.isEmpty(rightNodeIdBase64)) {
            return;
        }
        List<String> rightNodeIdList = (List<String>) SerializationUtils.deSerializeFromBase64(rightNodeIdBase64);
        if (CollectionUtils.isEmpty(rightNodeIdList)) {
            return;
        }
        // 全文树过滤
        List<String> selectItemIds = examPlanMap.values().stream()
                .flatMap(Collection::stream)
                .filter(nodeBo -> rightNodeIdList.contains(nodeBo.getId()))
                .filter(nodeBo -> nodeBo.getName().contains(searchText) || nodeBo.getParentName().contains(searchText))
                .map(NodeBo::getId)
                .collect(Collectors.toList());
        boolean isOpenNode = !HRStringUtils.isEmpty(searchText);
        createTreeView("desttreeviewap", examPlanMap, selectItemIds, true, isOpenNode);
    }

    /**
     * 加载树数据至条目录入页面
     */
    private void loadNodeDataToEntry() {
        Map<String, Object> groupAndItemEntryData = getRightTreeData();
        // Both values are missing when getRightTreeData returns its empty map; loadEntryData
        // checks the group list before reading the item map.
        List<String> parentIdList = (List<String>) groupAndItemEntryData.get("entryparentid");
        Map<String, List<NodeBo>> rightTreeNodeMap = (Map<String, List<NodeBo>>) groupAndItemEntryData.get("entryitemmap");
        // 加载分录数据，右侧树为空时只清空分录
        loadEntryData(parentIdList, rightTreeNodeMap);
        if (CollectionUtils.isEmpty(parentIdList)) {
            return;
        }
        // 缓存groupentry及itementry展开行数据
        IPageCache pageCache = getPageCache();
        pageCache.put("entryparentid", SerializationUtils.serializeToBase64(parentIdList));
        pageCache.put("entryitemmap", SerializationUtils.serializeToBase64(rightTreeNodeMap));
    }

    /**
     * 获取右侧树展开行考核项数据
     */
    private Map<String, Object> getRightTreeData() {
        // Prefers the entry cache, which keeps the order set on the ordering tab. Without that
        // cache the layout is derived from rightTreeCache: groups appear in the order their first
        // chosen item is listed, while items within a group follow item-map order. Example: chosen
        // [7, 1], with 7 in B and 1 in A, gives groups [B, A].
        Map<String, Object> entryData = new HashMap<>(16);
        IPageCache pageCache = getPageCache();
        // 获取groupentry所有行的父节点id
        List<String> parentIdList;
        Map<String, List<NodeBo>> rightTreeNodeMap;
        String parentIdListBase64 = pageCache.get("entryparentid");
        if (!HRStringUtils.isEmpty(parentIdListBase64)) {
            parentIdList = (List<String>) SerializationUtils.deSerializeFromBase64(parentIdListBase64);
            // 获取缓存的展开行考核项数据
            String itemMapBase64 = pageCache.get("entryitemmap");
            rightTreeNodeMap = (Map<String, List<NodeBo>>) SerializationUtils.deSerializeFromBase64(itemMapBase64);
        } else {
            // 获取左侧树关系对应树节点数据
            String leftTreeMapBase64 = pageCache.get("LeftTreeMapRelation");
            Map<String, List<NodeBo>> examPlanMap = (Map<String, List<NodeBo>>) SerializationUtils.deSerializeFromBase64(leftTreeMapBase64);
            // 获取右侧树已选节点id
            String rightNodeIdBase64 = pageCache.get("rightTreeCache");
            if (HRStringUtils.isEmpty(rightNodeIdBase64)) {
                // Returns an empty map when nothing is chosen.
                return entryData;
            }
            List<String> rightNodeIdList = (List<String>) SerializationUtils.deSerializeFromBase64(rightNodeIdBase64);
            if (CollectionUtils.isEmpty(rightNodeIdList)) {
                return entryData;
            }
            // 获取右侧树节点数据
            List<NodeBo> rightTreeChildNodeList = getExamItemNodeByNodeId(examPlanMap, rightNodeIdList);
            logger.info("getRightTreeData rightTreeChildNodeList data:{}",rightTreeChildNodeList.toString());
            // 获取右侧树所有行的父节点
            parentIdList = new ArrayList<>();
            // Keeps each group id once, in order of first appearance.
            for (NodeBo nodeBo : rightTreeChildNodeList) {
                if (!parentIdList.contains(nodeBo.getParentId())) {
                    parentIdList.add(nodeBo.getParentId());
                }
            }
            // Items come from the full map filtered by chosen id, so their order within a group
            // does not follow the selection order.
            rightTreeNodeMap = examPlanMap.values().stream()
                    .flatMap(Collection::stream)
                    .filter(nodeBo -> rightNodeIdList.contains(nodeBo.getId()))
                    .collect(Collectors.groupingBy(NodeBo::getParentId));
        }
        entryData.put("entryparentid", parentIdList);
        entryData.put("entryitemmap", rightTreeNodeMap);
        return entryData;
    }

    /**
     * 缓存条目录入页所有数据
     */
    private void cacheEntryData() {
        // Does nothing when the grid is empty, so any entry cache written earlier stays as it was.
        DynamicObjectCollection groupEntry = getModel().getEntryEntity("groupentry");
        if (CollectionUtils.isEmpty(groupEntry)) {
            return;
        }
        Map<String, Object> groupAndItemEntryData = getGroupAndItemEntryData();
        List<String> parentIdList = (List<String>) groupAndItemEntryData.get("entryparentid");
        Map<String, List<NodeBo>> rightTreeNodeMap = (Map<String, List<NodeBo>>) groupAndItemEntryData.get("entryitemmap");
        IPageCache pageCache = getPageCache();
        // 缓存groupentry及itementry展开行数据
        pageCache.put("entryparentid", SerializationUtils.serializeToBase64(parentIdList));
        pageCache.put("entryitemmap", SerializationUtils.serializeToBase64(rightTreeNodeMap));
    }

    /**
     * 获取条目录入页面单据体数据
     */
    private Map<String, Object> getGroupAndItemEntryData() {
        Map<String, Object> entryData = new HashMap<>(16);
        DynamicObjectCollection groupEntry = getModel().getEntryEntity("groupentry");
        if (CollectionUtils.isEmpty(groupEntry)) {
            return entryData;
        }
        IPageCache pageCache = getPageCache();
        String leftTreeMapBase64 = pageCache.get("LeftTreeMapRelation");
        Map<String, List<NodeBo>> examPlanMap = (Map<String, List<NodeBo>>) SerializationUtils.deSerializeFromBase64(leftTreeMapBase64);
        List<String> parentIdList = groupEntry.stream()
                .map(entryRow -> String.valueOf(HRDyObjectPropUtil.getId(entryRow.getDynamicObject("group"))))
                .collect(Collectors.toList());
        Map<String, List<NodeBo>> rightTreeNodeMap = new HashMap<>(16);
        EntryGrid groupEntryGrid = this.getControl("groupentry");
        for (int i = 0; i < parentIdList.size(); i++) {
            // Each group row is selected before itementry is read, so that read gives the items
            // under that row; the loop leaves the last row selected.
            groupEntryGrid.selectRows(i);
            DynamicObjectCollection itemEntry = getModel().getEntryEntity("itementry");
            List<String> nodeIds = itemEntry.stream()
                    .map(entryRow -> String.valueOf(HRDyObjectPropUtil.getId(entryRow.getDynamicObject("examitem"))))
                    .collect(Collectors.toList());
            // Duplicate item ids within a row are reduced to one node.
            List<NodeBo> examItemNodes = getExamItemNodeByNodeId(examPlanMap, nodeIds);
            rightTreeNodeMap.put(parentIdList.get(i), examItemNodes);
        }
        entryData.put("entryparentid", parentIdList);
        entryData.put("entryitemmap", rightTreeNodeMap);
        return entryData;
    }

    /**
     * 向分录中填充展开行组名称及展开行数据
     */
    private void loadEntryData(List<String> parentIdList, Map<String, List<NodeBo>> rightTreeNodeMap) {
        // 清空分录数据
        this.getModel().deleteEntryData("groupentry");
        this.getModel().deleteEntryData("itementry");
        if (CollectionUtils.isEmpty(parentIdList)) {
            return;
        }
        // 创建数量对应的分录行
        int[] groupEntryRows = this.getModel().batchCreateNewEntryRow("groupentry", parentIdList.size());
        EntryGrid groupEntry = this.getControl("groupentry");
        for (int groupEntryRow : groupEntryRows) {
            // 填充id
            this.getModel().setValue("group", Long.valueOf(parentIdList.get(groupEntryRow)), groupEntryRow);
            // 选中行，填充新行数据
            groupEntry.selectRows(groupEntryRow);
            List<NodeBo> nodeBos = rightTreeNodeMap.get(parentIdList.get(groupEntryRow));
            int[] itemEntryRows = this.getModel().batchCreateNewEntryRow("itementry", nodeBos.size());
            for (int i = 0; i < itemEntryRows.length; i++) {
                // 填充id
                this.getModel().setValue("examitem", Long.valueOf(nodeBos.get(i).getId()), itemEntryRows[i]);
            }
        }
        // Ends with the first group selected, so its items are shown, then the model cache is
        // refreshed.
        groupEntry.selectRows(0);
        this.getModel().updateCache();
    }

    /**
     * 通过考核项id获取考核项对应的组和考核项名称信息用于构造树节点
     *
     * @param itemIds 考核项id集合
     * @return List<NodeBo> 节点相关信息
     */
    private List<NodeBo> getExamItemNodeByNodeId(Map<String, List<NodeBo>> examPlanMap, List<String> itemIds) {
        Map<String, NodeBo> nodeBoMap = examPlanMap.values().stream().flatMap(Collection::stream).collect(Collectors.toMap(NodeBo::getId, nodeBo -> nodeBo, (v1, v2) -> v2));
        List<NodeBo> list = itemIds.stream().distinct().map(nodeBoMap::get).collect(Collectors.toList());
        return list;
    }
}
