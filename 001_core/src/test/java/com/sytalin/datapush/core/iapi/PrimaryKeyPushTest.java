package com.sytalin.datapush.core.iapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.sytalin.datalink.core.iapi.sink.datatable.DataTableKeys;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.subx.general.core.api.region.XCoordinate;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PrimaryKeyPushTest
{
	private QInternalMatrix fruit(PushFixture fixture, QInternalCategory product)
	{
		product.addItem("Apples");
		product.addItem("Pears");
		QInternalCategory measures = fixture.model.addCategory("Measures");
		measures.addItem("Units");
		measures.setAsDataItemCategory(true);
		QInternalMatrix matrix = fixture.model.addMatrix("Fruit", product, measures);
		matrix.setValues(1, 2);
		return matrix;
	}

	@Test
	void itemNameKeysUpdateExistingRowsAndInsertNewItems() throws Exception
	{
		try (PushFixture fixture = new PushFixture())
		{
			QInternalCategory product = fixture.model.addCategory("Product");
			QInternalMatrix matrix = fruit(fixture, product);
			DataPushConfig config = fixture.config(matrix, "Fruit");
			config.setPrimaryKeyCategory(product);
			fixture.createAndPush(config, Map.of());
			assertEquals("Apples", product.getItemAt(0).get(DataTableKeys.cPrimaryKeyProperty));

			matrix.setValue(new XCoordinate(0, 0), 7);
			product.addItem("Plums");
			matrix.setValue(new XCoordinate(2, 0), 3);
			fixture.createAndPush(config, Map.of());
			assertEquals(List.of(List.of("Apples", 7), List.of("Pears", 2), List.of("Plums", 3)), fixture.rows("SELECT * FROM \"Fruit\" ORDER BY 1"));
			assertSame(product, new DataPushConfig(matrix).getPrimaryKeyCategory());
		}
	}

	@Test
	void generatedIntegerKeysFollowTheRenamedKeyColumn() throws Exception
	{
		try (PushFixture fixture = new PushFixture())
		{
			QInternalCategory product = fixture.model.addCategory("Product");
			product.set(DataTableKeys.cPrimaryKeyColumnsProperty, "ID");
			product.set(DataTableKeys.cPrimaryKeyTypesProperty, "Integer");
			product.set(DataTableKeys.cPrimaryKeyLabelProperty, "NAME");
			QInternalMatrix matrix = fruit(fixture, product);
			DataTableKeys.setPrimaryKeyInMatrix(product, matrix, true);
			DataPushConfig config = fixture.config(matrix, "Fruit");
			assertSame(product, config.getPrimaryKeyCategory());
			config.getColumnConfigurations().get(0).setColumnName("FRUIT_ID");
			fixture.createAndPush(config, Map.of());

			QInternalItem plums = product.addItem("Plums");
			matrix.setValue(new XCoordinate(2, 0), 3);
			fixture.createAndPush(config, Map.of());
			assertEquals(List.of(List.of(1, "Apples", 1), List.of(2, "Pears", 2), List.of(3, "Plums", 3)), fixture.rows("SELECT * FROM \"Fruit\" ORDER BY 1"));
			assertEquals("3", plums.get(DataTableKeys.cPrimaryKeyProperty));
		}
	}
}
