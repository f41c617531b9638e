package androidx.databinding;

/**
 * What the data binding compiler generates for the app: the mapper DataBindingUtil loads by name.
 * It hands over to the app module's mapper, which adds the other modules' mappers.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new ru.dordedor.domofon.prodomofon.DataBinderMapperImpl());
  }
}
