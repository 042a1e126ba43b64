insert into t_brand(Id,BrandName) values (1,'大众');
insert into t_brand(Id,BrandName) values (2,'丰田');
insert into t_brand(Id,BrandName) values (3,'本田');
insert into t_brand(Id,BrandName) values (4,'宝马');
