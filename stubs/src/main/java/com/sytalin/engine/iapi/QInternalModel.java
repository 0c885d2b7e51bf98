// Stand-in for the host engine's in-memory model of categories and matrices.
package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QInternalModel extends QInternalObject implements QModel
{
	private final List<QInternalCategory> categories = new ArrayList<>();
	private final List<QInternalMatrix> matrices = new ArrayList<>();
	private int structureVersion;
	private File file;
	private final List<String> auditEvents = new ArrayList<>();
	private boolean auditing;
	private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();

	public QInternalModel(String name)
	{
		super(name);
	}

	public QInternalCategory addCategory(String categoryName)
	{
		QInternalCategory category = new QInternalCategory(categoryName);
		category.model = this;
		categories.add(category);
		structureChanged();
		return category;
	}

	public QInternalMatrix addMatrix(String matrixName, QInternalCategory... axes)
	{
		QInternalMatrix matrix = new QInternalMatrix(matrixName, this, axes);
		matrices.add(matrix);
		structureChanged();
		return matrix;
	}

	@Override
	public List<QInternalMatrix> getMatrices()
	{
		return matrices;
	}

	@Override
	public List<QInternalCategory> getCategories()
	{
		return categories;
	}

	/**
	 * Every category of the model.
	 */
	public List<QInternalCategory> getAllCategoriesInModel()
	{
		return categories;
	}

	@Override
	public int getStructureVersion()
	{
		return structureVersion;
	}

	void structureChanged()
	{
		structureVersion++;
		changed();
	}

	/**
	 * Runs the listener, on the changing thread, after each change of the model's items or cells.
	 */
	public void addChangeListener(Runnable listener)
	{
		changeListeners.add(listener);
	}

	void changed()
	{
		changeListeners.forEach(Runnable::run);
	}

	@Override
	public File getFile()
	{
		return file;
	}

	public void setFile(File file)
	{
		this.file = file;
	}

	public void setAuditing(boolean auditing)
	{
		this.auditing = auditing;
	}

	public List<String> getAuditEvents()
	{
		return auditEvents;
	}

	@Override
	public AuditTrail getAuditTrail()
	{
		return new AuditTrail()
		{
			@Override
			public boolean isAuditing()
			{
				return auditing;
			}

			@Override
			public void postEvent(String event)
			{
				auditEvents.add(event);
			}
		};
	}
}
