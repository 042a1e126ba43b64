insert into t_common_brand(Id,CommonBrandName,Bid) values (3,'上海大众',1);
insert into t_common_brand(Id,CommonBrandName,Bid) values (4,'一汽-大众',1);
insert into t_common_brand(Id,CommonBrandName,Bid) values (5,'广汽丰田',2);
insert into t_common_brand(Id,CommonBrandName,Bid) values (6,'一汽丰田',2);
insert into t_common_brand(Id,CommonBrandName,Bid) values (7,'东风本田',3);
insert into t_common_brand(Id,CommonBrandName,Bid) values (8,'广汽本田',3);
insert into t_common_brand(Id,CommonBrandName,Bid) values (9,'华晨宝马',4);
