/*
 * Manages Flowable modeler models: listing them with a deployment status and their BPMN XML,
 * creating and deleting them, and reading, deleting and reviving their history. Deployment status
 * comes from matching a model's key against repository deployment keys, the same key
 * HdTaskServiceImpl.startProgress and HdInstanceServiceImpl use to find the newest deployment.
 * Outcomes are returned as HdMessageCode values built by FlowableCommonUtils, with code "1" on
 * success, except in checkForDuplicateKey, which throws instead.
 */
package net.torlevo.tech.flowable.service.impl;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.flowable.service.HdModelService;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.springboot.core.HdGrid;
import net.torlevo.tech.util.CommonUtils;
import net.torlevo.tech.utils.FlowableCommonUtils;

import org.apache.commons.lang3.StringUtils;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.repository.Deployment;
import org.flowable.ui.common.security.SecurityUtils;
import org.flowable.ui.common.service.exception.ConflictingRequestException;
import org.flowable.ui.modeler.domain.Model;
import org.flowable.ui.modeler.domain.ModelHistory;
import org.flowable.ui.modeler.model.ModelKeyRepresentation;
import org.flowable.ui.modeler.model.ModelRepresentation;
import org.flowable.ui.modeler.model.ReviveModelResultRepresentation;
import org.flowable.ui.modeler.repository.ModelHistoryRepository;
import org.flowable.ui.modeler.repository.ModelRepository;
import org.flowable.ui.modeler.serviceapi.ModelService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HdModelServiceImpl implements HdModelService {

    @Autowired
    protected ModelRepository modelRepository;

    @Autowired
    private RepositoryService repositoryService;

    @Autowired
    protected ModelService modelService;

    @Autowired
    protected ModelHistoryRepository modelHistoryRepository;

    /**
     * Reads the anyQuery filter and returns every matching model in one grid; total is the list
     * size, with no paging.
     */
    @Override
    public HdGrid findModelGrid(final HdQuery hdQuery) {
        final String anyQuery = hdQuery.getStr("anyQuery");
        final List<Model> models = queryModelList(anyQuery);
        final HdGrid hdGrid = new HdGrid();
        hdGrid.setRows(models);
        hdGrid.setTotal(models.size());
        return hdGrid;
    }

    /**
     * A blank filter lists all type 0 models, otherwise the repository's filtered variant is used.
     * Each model then costs one deployment query and one BPMN XML build.
     */
    @Override
    public List<Model> queryModelList(final String filterName) {
        List<Model> models = null;
        if (StringUtils.isBlank(filterName)) {
            models = modelRepository.findByModelType(0, "");
        } else {
            models = modelRepository.findByModelTypeAndFilter(0, filterName, "");
        }
        for (final Model model : models) {
            final List<Deployment> list = repositoryService.createDeploymentQuery().deploymentKey(model.getKey()).list();
            // "init" when no deployment carries the model's key, otherwise "deployed".
            if (list == null || list.isEmpty()) {
                model.setModelStatus("init");
            } else {
                model.setModelStatus("deployed");
            }
            final byte[] bpmnXML = modelService.getBpmnXML(model);
            model.setBpmnXml(new String(bpmnXML, StandardCharsets.UTF_8));
        }
        return models;
    }

    @Override
    public HdMessageCode createModel(final ModelRepresentation modelRepresentation) {
        // Any key the caller sent is replaced by a fresh UUID before validation, so the existence
        // check only catches a clash with that new UUID.
        modelRepresentation.setKey(CommonUtils.generateUuid());
        final ModelKeyRepresentation modelKeyInfo = modelService.validateModelKey(null, modelRepresentation.getModelType(), modelRepresentation.getKey());
        if (modelKeyInfo.isKeyAlreadyExists()) {
            return FlowableCommonUtils.errorResponse("key[" + modelRepresentation.getKey() + "] 已存在");
        }
        final String json = modelService.createModelJson(modelRepresentation);
        // The new model is created with the current user from SecurityUtils and returned in the
        // response.
        final Model newModel = modelService.createModel(modelRepresentation, json, SecurityUtils.getCurrentUserObject());
        return FlowableCommonUtils.commonResponse("1", "创建成功", newModel);
    }

    @Override
    public HdMessageCode deleteModel(final String modelId) {
        // Any exception from the delete becomes an error response carrying its message.
        try {
            modelService.deleteModel(modelId);
        } catch (final Exception e) {
            return FlowableCommonUtils.errorResponse("删除失败：" + e.getMessage());
        }
        return FlowableCommonUtils.normalResponse("删除成功");
    }

    /**
     * Puts the current version first when includeLatestVersion is TRUE (null counts as false),
     * then the stored history entries in repository order, each with its BPMN XML as a string.
     */
    @Override
    public List<ModelRepresentation> getModelHistory(final String modelId, final Boolean includeLatestVersion) {
        final Model model = modelService.getModel(modelId);
        final List<ModelHistory> history = modelHistoryRepository.findByModelId(model.getId());
        final List<ModelRepresentation> representations = new ArrayList<>();
        if (Boolean.TRUE.equals(includeLatestVersion)) {
            final byte[] bpmnXML = modelService.getBpmnXML(model);
            final ModelRepresentation modelRepresentation = new ModelRepresentation(model);
            modelRepresentation.setBpmnXml(new String(bpmnXML));
            representations.add(modelRepresentation);
        }
        for (final ModelHistory modelHistory : history) {
            final byte[] bpmnXML = modelService.getBpmnXML(modelHistory);
            final ModelRepresentation modelRepresentation = new ModelRepresentation(modelHistory);
            modelRepresentation.setBpmnXml(new String(bpmnXML));
            representations.add(modelRepresentation);
        }
        return representations;
    }

    @Override
    public HdMessageCode deleteModelHistory(final String historyId) {
        final ModelHistory modelHistory = modelHistoryRepository.get(historyId);
        if (modelHistory == null) {
            return FlowableCommonUtils.errorResponse("删除失败，历史记录不存在");
        }
        modelHistoryRepository.delete(modelHistory);
        return FlowableCommonUtils.normalResponse("删除成功");
    }

    /**
     * Looks up type 2 models with this key and returns the first match, or null when none exists.
     */
    @Override
    public Model getFormModelByKey(final String key) {
        final List<Model> models = modelRepository.findByKeyAndType(key, 2);
        if (models == null || models.isEmpty()) {
            return null;
        }
        return models.get(0);
    }

    /**
     * HdTaskServiceImpl.startProgress calls this with a task's form key, treating it as a model
     * id.
     */
    @Override
    public Model getFormModelById(final String id) {
        return modelRepository.get(id);
    }

    /**
     * Unlike createModel, checks the key exactly as given and signals a duplicate by throwing
     * ConflictingRequestException.
     */
    @Override
    public void checkForDuplicateKey(final ModelRepresentation modelRepresentation) {
        final ModelKeyRepresentation modelKeyInfo = modelService.validateModelKey(null, modelRepresentation.getModelType(), modelRepresentation.getKey());
        if (modelKeyInfo.isKeyAlreadyExists()) {
            throw new ConflictingRequestException("Provided model key already exists: " + modelRepresentation.getKey());
        }
    }

    @Override
    public HdMessageCode reviveModelHistory(final String modelId, final String modelHistoryId, final String comment) {
        // Both ids must be non-blank; the revived version is recorded against the current user
        // with the given comment.
        if (StringUtils.isAnyBlank(modelId, modelHistoryId)) {
            return FlowableCommonUtils.errorResponse("参数不足");
        }
        final ModelHistory modelHistory = modelService.getModelHistory(modelId, modelHistoryId);
        final ReviveModelResultRepresentation reviveModelResultRepresentation = modelService.reviveProcessModelHistory(modelHistory, SecurityUtils.getCurrentUserObject(), comment);
        return FlowableCommonUtils.commonResponse("1", "操作成功", reviveModelResultRepresentation);
    }

}
